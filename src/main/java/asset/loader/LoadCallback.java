/*
 * Receives loader events and compressed-asset open failures.
 */
package asset.loader;

public interface LoadCallback {
    void onCompressedAssetError();

    void onEvent(int arg, Object data);
}
