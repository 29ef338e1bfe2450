/*
 * Hosts the bottom navigation bar and swaps the content it controls. onCreateView inflates
 * MainNavigation and replays the remembered tab through onItemClick. That method creates each
 * tab's fragment on first use, puts it in fragment_container and starts EcmobileMainActivity,
 * while the cart tab opens ShoppingCartActivity instead. While attached the fragment is registered
 * on the default EventBus. Tab switches and cart-count updates arrive through the onEvent
 * overloads, and a cart event with a negative lastTime shows a dialog through handler.
 * setRetainInstance keeps currentTab and the created tab fragments across activity re-creation.
 */
package com.cyveto.yjs.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.ShoppingCartActivity;
import com.cyveto.yjs.component.MainNavigation;
import com.cyveto.yjs.component.MainToolBar;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.module.ShopCarTask;
import com.cyveto.yjs.util.Utility;
import de.greenrobot.event.EventBus;

public class TabsFragment extends Fragment implements AdapterView.OnItemClickListener {
	public MainNavigation mainView;
	/**
	 * Index used by onItemClick's switch. Tab 2 is never stored here, so opening the cart never
	 * changes which tab is restored.
	 */
	private int currentTab = 0;
	
	private HomeFragment homeFragment;
	private CategoryFragment categoryFragment;
	private FindFragment findFragment;
	private MeFragment meFragment;
	
	/**
	 * Handler() binds to the looper of the thread that builds the fragment, so the dialog is shown
	 * there even when the triggering event is posted from another thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = getActivity().getString(R.string.shopcar_clear);
			AlertDialog alert = new AlertDialog(getActivity(), message);
			alert.show();
		}
	};	
	
	public static class ChangeTabSelect {
		public String tabName;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = (MainNavigation) inflater.inflate(R.layout.main_navigation, container, false);
		mainView.getShopCarComponent().refreshShopCart();
		mainView.setOnItemClickListener(this);
		// Selects the stored tab again (0 on first creation), so the bar and the content match
		// after a rebuild.
		onItemClick(null, null, currentTab, 0);
		return mainView;
	}

	
	public void onEvent(Object event) {
		if (event.getClass() == ChangeTabSelect.class) {
		} else if (event.getClass() == MainToolBar.UpdateShopCarNum.class) {
			int num = ((MainToolBar.UpdateShopCarNum) event).num;
			setShopCarNum(num);
		} else {
			// The dialog only appears while the bar is actually showing. For example, lastTime -1
			// while visible sends message 0, but the same event while hidden is dropped.
			if (mainView.getWindowVisibility() == View.VISIBLE && mainView.getVisibility() == View.VISIBLE) {
				if (event.getClass() == ShopCarTask.Event.class) {
					int lastTime = (int) ((ShopCarTask.Event) event).lastTime;
					if (lastTime < 0) {
						handler.sendEmptyMessage(0);
					}
				}
			}
		}
	}
	
	public void onEvent(Event event) {
		if (event.targetClass == this.getClass()) {
			if (event.what == 1) {
				// data must be an Integer for this cast. A value outside 0 to 4 falls to default
				// and only overwrites currentTab.
				currentTab = (Integer)event.data;
				onItemClick(null, null, currentTab, 0);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (ShoppingCartModel.getInstance() != null) {
			// Brings the badge up to date with the shared cart model whenever the fragment
			// resumes.
			setShopCarNum(ShoppingCartModel.getInstance().goods_num);
		}
	}
	
	public void setShopCarNum(int num) {
		mainView.getShopCarComponent().setShopCarNum(num);
	}
	
	protected void startFragment(Fragment fragment) {
		Intent intent = new Intent(getActivity(), EcmobileMainActivity.class);
		// The transaction is skipped when the fragment is already added, but the activity is
		// started either way. commitAllowingStateLoss lets the replace go through even after state
		// has been saved.
		if (!fragment.isAdded()) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, fragment);
			transaction.commitAllowingStateLoss(); 
		}
		getActivity().startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (arg2) {
		case 0:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			startFragment(homeFragment);
			currentTab = arg2;
			mainView.setSelectIndex(arg2);
			break;
		case 1:
			if (categoryFragment == null) {
				categoryFragment = new CategoryFragment();
			}
			startFragment(categoryFragment);
			currentTab = arg2;
			mainView.setSelectIndex(arg2);
			break;
		case 2:
			// The cart opens as its own activity, only when Utility.isLogin returns true, and
			// leaves currentTab and the selected index unchanged.
			if (Utility.isLogin(getActivity(), true)) {
				Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case 3:
			if (Utility.isLogin(getActivity(), true)) {
				if (meFragment == null) {
					meFragment = new MeFragment();
				}
				startFragment(meFragment);
				currentTab = arg2;
				mainView.setSelectIndex(arg2);
			}
			break;
		case 4:
			if (findFragment == null) {
				findFragment = new FindFragment();
			}
			startFragment(findFragment);
			currentTab = arg2;
			mainView.setSelectIndex(arg2);
			break;
		default:
			break;
		}
	}
}
