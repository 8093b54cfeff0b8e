/*
 * Callback given a download outcome with failed and completed lists plus extra data.
 */
package com.tellelix.cos.listener;

import java.util.List;

public interface IMidDownloadCosListener {
    void onDownload(boolean success, List<String> fail, List<String> complete, String exData);
}
