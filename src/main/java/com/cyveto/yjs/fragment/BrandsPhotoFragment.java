/*
 * Brand photo gallery built on FullScreenPhotoFragment. onAttach reads the brand id from the
 * arguments and registers with a new FlagshipContentModel. onCreateView points the inherited
 * photoList at the model's list, requests the photos and hides the inherited empty view. Every
 * reply calls addBannerView.
 */
package com.cyveto.yjs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.yjs.model.FlagshipContentModel;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandsPhotoFragment extends FullScreenPhotoFragment implements BusinessResponse
{
	private String id;

	private FlagshipContentModel flagshipContentModel;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		Bundle bundle = getArguments();
		if (bundle != null) {
			id = getArguments().getString("id");
		}

		flagshipContentModel = new FlagshipContentModel(activity);
		flagshipContentModel.addResponseListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Assigned before super.onCreateView, so the inherited photoList and the model's list are
		// the same object.
		photoList = flagshipContentModel.photoList;
		flagshipContentModel.fetchBrandsPhoto(id);
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The empty view is hidden only after the parent has created it.
		null_pager.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onDetach()
	{
		flagshipContentModel.removeResponseListener(this);
		super.onDetach();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
			// Runs for any reply, regardless of URL or status.
			addBannerView();
	}
}
