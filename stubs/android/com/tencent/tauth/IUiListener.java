// Stand-in for the QQ SDK's IUiListener: the outcome of a share or sign-in.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
