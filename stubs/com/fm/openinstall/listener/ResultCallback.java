// Stand-in for the install-attribution SDK (OpenInstall): a report's answer (error null on success).
package com.fm.openinstall.listener;

import com.fm.openinstall.model.Error;

public interface ResultCallback<T> {
    void onResult(T result, Error error);
}
