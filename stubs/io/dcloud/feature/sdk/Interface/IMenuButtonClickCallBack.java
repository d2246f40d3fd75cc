// Stand-in for the uni-app mini-program SDK (not served by the registry): receives clicks on the mini program's menu items.
package io.dcloud.feature.sdk.Interface;

public interface IMenuButtonClickCallBack {
    void onClick(String appid, String id);
}
