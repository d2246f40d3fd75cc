// Stand-in for the uni-app mini-program SDK (not served by the registry): a mini program handle.
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    boolean isRuning();
}
