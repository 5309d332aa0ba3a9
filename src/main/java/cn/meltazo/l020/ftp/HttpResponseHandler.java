package cn.meltazo.l020.ftp;

/**
 * Callbacks for HttpUtil.SendRequest_App: the body plus the requested url, or a bare failure.
 */
public interface HttpResponseHandler {
    void onSuccess(String result, String url);

    void onFailure();
}
