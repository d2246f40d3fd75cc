// Stand-in for JVerification (not served by the registry): the authorization page layout; the Builder keeps every setting it is given.
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {
    private final Map<String, Object> values;
    private final List<Object[]> customViews;

    private JVerifyUIConfig(Builder builder) {
        values = new HashMap<>(builder.values);
        customViews = new ArrayList<>(builder.customViews);
    }

    public int getLogBtnWidth() { return (Integer) values.getOrDefault("logBtnWidth", 0); }

    public int getLogBtnHeight() { return (Integer) values.getOrDefault("logBtnHeight", 0); }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private final List<Object[]> customViews = new ArrayList<>();

        /**
         * Settings are only stored under their key, and only the login button width and height are
         * ever read back; addCustomView likewise only records its view, flag and callback, whereas
         * JVerification lays all of these out on its authorization page.
         */
        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setAuthBGImgPath(String path) { return put("authBGImgPath", path); }
        public Builder setNavText(String text) { return put("navText", text); }
        public Builder setNavTextColor(int color) { return put("navTextColor", color); }
        public Builder setNavReturnImgPath(String path) { return put("navReturnImgPath", path); }
        public Builder setNavTransparent(boolean transparent) { return put("navTransparent", transparent); }
        public Builder setNeedCloseAnim(boolean need) { return put("needCloseAnim", need); }
        public Builder setNeedStartAnim(boolean need) { return put("needStartAnim", need); }
        public Builder setLogoImgPath(String path) { return put("logoImgPath", path); }
        public Builder setLogoWidth(int width) { return put("logoWidth", width); }
        public Builder setLogoHeight(int height) { return put("logoHeight", height); }
        public Builder setLogoOffsetY(int offsetY) { return put("logoOffsetY", offsetY); }
        public Builder setLogoHidden(boolean hidden) { return put("logoHidden", hidden); }
        public Builder setNumberColor(int color) { return put("numberColor", color); }
        public Builder setNumberSize(Number size) { return put("numberSize", size); }
        public Builder setNumFieldOffsetY(int offsetY) { return put("numFieldOffsetY", offsetY); }
        public Builder setNumberTextBold(boolean bold) { return put("numberTextBold", bold); }
        public Builder setLogBtnText(String text) { return put("logBtnText", text); }
        public Builder setLogBtnTextColor(int color) { return put("logBtnTextColor", color); }
        public Builder setLogBtnImgPath(String path) { return put("logBtnImgPath", path); }
        public Builder setLogBtnOffsetX(int offsetX) { return put("logBtnOffsetX", offsetX); }
        public Builder setLogBtnOffsetY(int offsetY) { return put("logBtnOffsetY", offsetY); }
        public Builder setLogBtnWidth(int width) { return put("logBtnWidth", width); }
        public Builder setLogBtnHeight(int height) { return put("logBtnHeight", height); }
        public Builder setLogBtnTextSize(int size) { return put("logBtnTextSize", size); }
        public Builder enableHintToast(boolean enable, Toast toast) { return put("hintToast", enable ? toast : null); }
        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> list) { return put("privacyNameAndUrlBeanList", list); }
        public Builder setPrivacyWithBookTitleMark(boolean mark) { return put("privacyWithBookTitleMark", mark); }
        public Builder setPrivacyUnderlineText(boolean underline) { return put("privacyUnderlineText", underline); }
        public Builder setPrivacyText(String beginText, String endText) { return put("privacyText", new String[]{beginText, endText}); }
        public Builder setAppPrivacyColor(int baseColor, int clauseColor) { return put("appPrivacyColor", new int[]{baseColor, clauseColor}); }
        public Builder setUncheckedImgPath(String path) { return put("uncheckedImgPath", path); }
        public Builder setCheckedImgPath(String path) { return put("checkedImgPath", path); }
        public Builder setPrivacyCheckboxSize(int size) { return put("privacyCheckboxSize", size); }
        public Builder setPrivacyCheckboxHidden(boolean hidden) { return put("privacyCheckboxHidden", hidden); }
        public Builder setPrivacyCheckboxInCenter(boolean inCenter) { return put("privacyCheckboxInCenter", inCenter); }
        public Builder setPrivacyState(boolean checked) { return put("privacyState", checked); }
        public Builder setPrivacyOffsetX(int offsetX) { return put("privacyOffsetX", offsetX); }
        public Builder setPrivacyOffsetY(int offsetY) { return put("privacyOffsetY", offsetY); }
        public Builder setPrivacyTextSize(int size) { return put("privacyTextSize", size); }
        public Builder setPrivacyTextWidth(int width) { return put("privacyTextWidth", width); }
        public Builder setPrivacyNavColor(int color) { return put("privacyNavColor", color); }
        public Builder setPrivacyVirtualButtonTransparent(boolean transparent) { return put("privacyVirtualButtonTransparent", transparent); }
        public Builder setPrivacyVirtualButtonColor(int color) { return put("privacyVirtualButtonColor", color); }
        public Builder setSloganTextColor(int color) { return put("sloganTextColor", color); }
        public Builder setSloganOffsetY(int offsetY) { return put("sloganOffsetY", offsetY); }
        public Builder setSloganHidden(boolean hidden) { return put("sloganHidden", hidden); }
        public Builder setStatusBarHidden(boolean hidden) { return put("statusBarHidden", hidden); }
        public Builder setStatusBarTransparent(boolean transparent) { return put("statusBarTransparent", transparent); }
        public Builder setStatusBarDarkMode(boolean dark) { return put("statusBarDarkMode", dark); }
        public Builder setVirtualButtonTransparent(boolean transparent) { return put("virtualButtonTransparent", transparent); }
        public Builder setVirtualButtonColor(int color) { return put("virtualButtonColor", color); }

        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(new Object[]{view, finishFlag, callback});
            return this;
        }

        public JVerifyUIConfig build() { return new JVerifyUIConfig(this); }
    }
}
