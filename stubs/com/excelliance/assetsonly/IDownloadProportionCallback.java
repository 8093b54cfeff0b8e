// Stand-in for the asset-download SDK (not served here, not rebuilt): told each whole percent of
// the remaining assets downloaded.
package com.excelliance.assetsonly;

public interface IDownloadProportionCallback {
    void onDownloadProportion(int proportion);
}
