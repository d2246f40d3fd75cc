package app.callback2;

public interface LoginView {
    /** 显示加载中 */
    void showLoading();

    /** 隐藏加载中 */
    void hideLoading();

    /** 显示消息 */
    void showMessage(String message);

    /** 登录成功后调用 */
    void navigateHome();

    /**
     * LoginPresenter reports success through navigateHome, not through this method.
     */
    void onSuccess(String userName);

    /**
     * 登录请求失败时调用
     * @param errorMessage 错误信息
     */
    void onError(String errorMessage);
}
