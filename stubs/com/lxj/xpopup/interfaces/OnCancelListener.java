// Stand-in for XPopup (not served by the registry): receives the cancel of a confirm popup.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
