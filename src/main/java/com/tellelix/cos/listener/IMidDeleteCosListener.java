/*
 * Callback given a delete outcome, its paths and an extra data string.
 */
package com.tellelix.cos.listener;

import java.util.List;

public interface IMidDeleteCosListener {
    void onDelete(boolean success, List<String> paths, String exData);
}
