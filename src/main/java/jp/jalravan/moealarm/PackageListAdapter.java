/*
 * Binds each ContentsPackageObject to a list row showing its thumbnail, name, sales-type text and
 * a status button. The button's label and action depend on the contents status, the content type
 * and whether a download of "<contentsId>.zip" is in progress. getView first hides every optional
 * widget and drops its listeners, because rows are recycled, then shows only what the item's state
 * calls for. setActivity must be called before rows are bound, since strings and listener actions
 * go through the activity. The update listener puts the row into a downloading state. If the
 * request fails, it restores the buttons through setCostumeVoiceBtn and attaches a fresh update
 * listener.
 */
package jp.jalravan.moealarm;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_SALES_TYPE;
import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_STATUS;
import jp.jalravan.moealarm.ContentsPackageObject.CONTENTS_TYPE;
import jp.jalravan.moealarm.GeneralManager.CATEGORY_TYPE;
import jp.jalravan.utility.GeneralLibrary;

/**
 * パッケージリスト用カスタムアダプタクラス
 *
 */
public class PackageListAdapter extends ArrayAdapter<ContentsPackageObject> {

	/**
	 * Set once in the constructor from the context's layout inflater service and used to inflate
	 * layoutId when no recycled row is given.
	 */
	LayoutInflater inflater;
	int layoutId;
	/**
	 * These listener fields are shared by the whole adapter and hold only the listener built for
	 * the row being bound, not one per row.
	 */
	View.OnClickListener btnClickListener;
	View.OnClickListener columnClickListener;
	CompoundButton.OnCheckedChangeListener btnUseSwitchListener;
	/**
	 * Set by setActivity; getView and the listeners dereference it without a null check, so it
	 * must be set before the list binds rows.
	 */
	PackageListActivity act;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Viewがnullなら作成する
		if (null == view) {
			// Only a missing convertView is inflated, so a recycled row still carries the previous
			// item's widget state, which the resets below clear.
			view = inflater.inflate(layoutId, null);
		}

		LinearLayout layout = (LinearLayout)view.findViewById(R.id.packageLayout);
		ImageView imageView = (ImageView)view.findViewById(R.id.imageViewThumnail);
		TextView textComment = (TextView)view.findViewById(R.id.textComment);
		TextView textKind = (TextView)view.findViewById(R.id.textKind);
		CustomButton btnStatus = (CustomButton)view.findViewById(R.id.btnStatus);
		// The status button's look is reapplied on every bind, and it starts hidden; later steps
		// show it when the item's state calls for it.
		btnStatus.UIEdgeInsetsMake(4, 4, 4, 4);
		btnStatus.setBackgroundResource(R.drawable.btn_w144h48_layout);
		btnStatus.setTextColor(Color.WHITE);
		btnStatus.setTextSize(10);
		btnStatus.setVisibility(View.GONE);
		//ボタン 音声ON/OFF
		ToggleButton voiceOnOffBtn = (ToggleButton)view.findViewById(R.id.useSwitchToggleBtn);
		voiceOnOffBtn.setVisibility(View.GONE);

		ImageButton arrowBtn = (ImageButton)view.findViewById(R.id.btnArrow);

		//プログレスバー
		ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.downloadProgressBar);
		progressBar.setVisibility(View.GONE);

		//ボタン 更新
		CustomButton updateBtn = (CustomButton)view.findViewById(R.id.updateBtn);
		updateBtn.UIEdgeInsetsMake(4, 4, 4, 4);
		updateBtn.setBackgroundResource(R.drawable.btn_w144h48_layout);
		updateBtn.setTextColor(Color.WHITE);
		updateBtn.setTextSize(10);
		updateBtn.setVisibility(View.GONE);
		// Clearing the update listener keeps a recycled row from running the previous item's
		// update action.
		updateBtn.setOnClickListener(null);

		textComment.setOnClickListener(null);
		textKind.setOnClickListener(null);

		// Alternating backgrounds: position 0 gives (0+1)%2 == 1 and uses bg_list_def_01, while
		// position 1 gives 0 and uses bg_list_def_02.
		if(((position+1) % 2) == 1) {
			layout.setBackgroundResource(R.drawable.bg_list_def_01);
		} else {
			layout.setBackgroundResource(R.drawable.bg_list_def_02);
		}

		// リストデータを元にViewの内容を変更する
		ContentsPackageObject item = getItem(position);

		// Dropping the previous row's listener references before new ones are built for this item.
		if(null != btnClickListener) {
			btnClickListener = null;
		}

		if(null != btnUseSwitchListener) {
			btnUseSwitchListener = null;
		}

		if(null != columnClickListener) {
			columnClickListener = null;
		}

		//サムネイル
		String thumbnailFileName = item.getThumbnail1FileName();
		// The white placeholder is set first, so an empty file name or a failed bitmap load never
		// leaves the previous item's thumbnail showing.
		imageView.setImageResource(R.color.white);
		if((null != thumbnailFileName) && (!thumbnailFileName.equals(""))) {
			Bitmap fileBmp = GeneralLibrary.scallingLocalImageBitmap(this.getContext(), thumbnailFileName, 1.0d);
			if(null != fileBmp) {
				imageView.setImageBitmap(fileBmp);
			}
		}

		//コンテンツ名
		textComment.setText(item.getContentsName());


		CONTENTS_STATUS contentsStatus = item.getContentsStatus(); 		//コンテンツステータス
		CONTENTS_SALES_TYPE contentsSalesType = item.getContentsSalesType(); //コンテンツ販売形式
		CONTENTS_TYPE contentsType = item.getContentsType(); 				//コンテンツ形式

		// Without status, sales type or content type, the row shows only the thumbnail and name.
		// The status, update, voice and progress widgets stay hidden by the resets above; the
		// kind text and the row and arrow listeners are cleared here.
		if((null == contentsStatus) || (null == contentsSalesType) || (null == contentsType)) {
			GeneralLibrary.debugLog("contentsStatus is null");
			textKind.setText("");
			layout.setOnClickListener(null);
			arrowBtn.setOnClickListener(null);
			return view;
		}

		final String contentsId = item.getContentsId();
		// The zip name is the key for both the in-progress check and the download request; for
		// example, contentsId "abc" gives "abc.zip".
		final String zipFileName = contentsId + ".zip";

		// True while a result callback is registered for this zip, which means a download for this
		// item is still running.
		boolean downloading = MoeContentsManager.getInstance().isDownloadResultCallbackExist(zipFileName);


		//コンテンツ概説
		String kindString = "";
		columnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				act.sendDetailActivity(contentsId);
			}
		};
		// The category comes from GeneralManager, not from the item. ADDON rows always open the
		// detail screen; COSTUME and VOICE rows open it only when the item is downloaded or
		// waiting for update and no download is running.
		GeneralManager.CATEGORY_TYPE category = GeneralManager.getInstance().getPackageCategory();
		switch(category) {
		case ADDON:
			layout.setOnClickListener(columnClickListener);	//列上
			arrowBtn.setOnClickListener(columnClickListener);	//矢印
			break;
		case COSTUME:
		case VOICE:
			if(((contentsStatus == CONTENTS_STATUS.DOWNLOADED) || (contentsStatus == CONTENTS_STATUS.WAIT_UPDATE)) && (downloading == false)) {
				layout.setOnClickListener(columnClickListener);	//列上
				arrowBtn.setOnClickListener(columnClickListener);	//矢印
			} else {
				layout.setOnClickListener(null);	//列上
				arrowBtn.setOnClickListener(null);	//矢印
			}
			break;
		}

		// For BILLING, "_price_" in the template is replaced with the price, so a price of 120
		// gives "120". Owned statuses (NOT_DOWNLOAD, DOWNLOADED, WAIT_UPDATE) then overwrite the
		// text with the finished string. COLLABO works the same way with its installed string.
		switch(contentsSalesType) {
		case PRE_INSTALL:	//プリインストール
			kindString = act.getString(R.string.package_kind_preinstall);
			break;
		case FREE_VERSION_PRESENT:	//フリー版(プレゼント受け取り元)
			kindString = act.getString(R.string.package_free_present);
			break;
		case PRESENT:	//プレゼント
			kindString = act.getString(R.string.package_present);
			break;
		case BILLING:	//課金
			kindString = act.getString(R.string.package_kind_billing);
			String priceString = "" + item.getPrice();
			kindString = kindString.replace("_price_", priceString);
			if(( contentsStatus == CONTENTS_STATUS.NOT_DOWNLOAD ) ||
				(contentsStatus == CONTENTS_STATUS.DOWNLOADED) ||
				(contentsStatus == CONTENTS_STATUS.WAIT_UPDATE)
			) {	//ダウンロード可(購入済み)
				kindString = act.getString(R.string.package_finish);
			}
			break;
		case COLLABO:
			kindString = act.getString(R.string.collabo_install_msg);
			if( ( contentsStatus == CONTENTS_STATUS.NOT_DOWNLOAD ) ||
				( contentsStatus == CONTENTS_STATUS.DOWNLOADED ) ||
				( contentsStatus == CONTENTS_STATUS.WAIT_UPDATE)) {

				kindString = act.getString(R.string.collabo_installed);
			}
			break;
		}

		textKind.setText(kindString);	//コンテンツ概説

		//コンテンツステータス
		// While downloading, only the status button shows, with no listener, so it cannot start a
		// second request. The update button and voice switch stay hidden.
		if(downloading == true) {
			progressBar.setVisibility(View.VISIBLE);	//ダウンロード中
			btnStatus.setVisibility(View.VISIBLE);		//ボタン
			btnStatus.setText(R.string.package_donwloading);
			btnStatus.setOnClickListener(null);
		} else {
			//更新系処理
			this.updateBtnSetting(item,
					category,
					btnStatus,
					voiceOnOffBtn,
					updateBtn,
					progressBar
			);
			// Runs after updateBtnSetting, so the update button is already settled. Each case
			// below attaches its own listener to the status button and makes it visible.
			switch(contentsStatus) {
			case NOT_DOWNLOAD:	//ダウンロード可
				btnStatus.setText(R.string.package_download);
				// The progress bar and status button are passed in so the download listener can
				// change this row while the download runs.
				btnClickListener = GeneralManager.getInstance().makeDownloadListener(act, item.getItemId(), item.getContentsId()
						, zipFileName
						, act
						, progressBar
						, null
						, btnStatus
				);
				btnStatus.setOnClickListener(btnClickListener);
				btnStatus.setVisibility(View.VISIBLE);
				break;
			case DOWNLOADED:	//購入済み
			case WAIT_UPDATE:	//更新待ち
				// COSTUME items get a change button; VOICE items get the toggle unless they are
				// PRE_INSTALL. Other types show nothing here, apart from any update button set
				// earlier.
				if(contentsType == CONTENTS_TYPE.COSTUME) {
					btnClickListener = makeChangeCostumeListener(item.getContentsId());
					btnStatus.setText(R.string.package_change);
					btnStatus.setOnClickListener(btnClickListener);
					btnStatus.setVisibility(View.VISIBLE);
				} else if(contentsType == CONTENTS_TYPE.VOICE) {
					if(item.getContentsSalesType() != CONTENTS_SALES_TYPE.PRE_INSTALL){

						// Detached before setChecked so that restoring the stored state does not
						// fire a listener left from an earlier binding and write that item's flag
						// to the DB.
						voiceOnOffBtn.setOnCheckedChangeListener(null);

						String costumeId = SettingManager.getInstance().getCostumeKind();
						// A voice can be switched only when it is linked to the costume currently
						// selected in SettingManager.
						boolean connectCostumeVoice = judgCostumeVoiceLinking(
							costumeId
							, item.getContentsId()
						);
						if((connectCostumeVoice) && (downloading == false)){

							// The checked state comes from the DB record for this contentsId
							// rather than from the list item.
							voiceOnOffBtn.setChecked(
									MoeDBManager.getInstance().getVoiceContentsPackage(contentsId).getUseFlag()
							);
							voiceOnOffBtn.setBackgroundResource(R.drawable.btn_w132h60_toggle_layout);
							voiceOnOffBtn.setEnabled(true);

							voiceOnOffBtn.setOnCheckedChangeListener(btnUseSwitchListener = makeVoiceUseSwitchListener(item));
							voiceOnOffBtn.setOnClickListener(null);

						} else {
							GeneralLibrary.debugLog("useSwitchToggleBtn id:" + item.getContentsId());

							voiceOnOffBtn.setChecked(false);
							voiceOnOffBtn.setBackgroundResource(R.drawable.btn_w132h60_off);

							voiceOnOffBtn.setEnabled(true);
							voiceOnOffBtn.setOnCheckedChangeListener(null);
							// Unlinked voices show an off toggle whose click resets it and
							// explains why it cannot be turned on.
							voiceOnOffBtn.setOnClickListener(makeVoiceOnOffClickListener(act));
						}

						voiceOnOffBtn.setVisibility(View.VISIBLE);
					}
				}
				break;
			case NOT_PURCHASED:	//未購入
				btnStatus.setText(act.getString(R.string.package_buy));
				// The billing listener receives the whole item, not only its ids.
				btnClickListener = GeneralManager.getInstance().makeBillingListener(act, item);
				btnStatus.setOnClickListener(btnClickListener);
				btnStatus.setVisibility(View.VISIBLE);
				break;
			case NOT_INSTALL_COLLABO_APP:
				btnStatus.setText(R.string.collabo_install);
				btnClickListener = GeneralManager.getInstance().makeColaboListener(act, item.getContentsId());
				btnStatus.setOnClickListener(btnClickListener);
				btnStatus.setVisibility(View.VISIBLE);
				break;
			}
		}
		return view;
	}

	/**
	 * 更新系処理
	 * @param item
	 * @param categoryType
	 * @param btnStatus
	 * @param voiceOnOffBtn
	 * @param updateBtn
	 * @param progressBar
	 */
	private void updateBtnSetting(ContentsPackageObject item,
			CATEGORY_TYPE categoryType,
			CustomButton btnStatus,
			ToggleButton voiceOnOffBtn,
			CustomButton updateBtn,
			ProgressBar progressBar) {

		// Only a WAIT_UPDATE item in the ADDON category gets a visible update button. Every other
		// case leaves it hidden, as getView reset it.
		switch(item.getContentsStatus()) {
		case WAIT_UPDATE: //更新待ち

			//activityによってボタン設定
			switch(categoryType) {
			case ADDON:
				setUpdateBtn(
					updateBtn,
					R.string.package_update,
					true,
					makeUpdateListener(
						act,
						item,
						act,
						btnStatus,
						voiceOnOffBtn,
						updateBtn,
						progressBar
					)
				);
				break;

			case COSTUME:
				break;

			case VOICE:
				break;
			}
			break;
		}
	}

	/**
	 * "アップデート"ボタンリスナー作成
	 * @param context
	 * @param cpo
	 * @param contentsGetResultCallback
	 * @param statusBtn
	 * @param voiceOnOffBtn
	 * @param updateBtn
	 * @param progressBar
	 * @return クリックリスナー
	 */
	public View.OnClickListener makeUpdateListener(final Context context,
			final ContentsPackageObject cpo,
			final ContentsGetResultCallback contentsGetResultCallback,
			final CustomButton statusBtn,
			final ToggleButton voiceOnOffBtn,
			final CustomButton updateBtn,
			final ProgressBar progressBar
	) {

		// A click first puts the row into a downloading state, then registers the server info and
		// requests the zip. A refused request undoes the row changes and shows an error dialog.
		View.OnClickListener updateListener = new View.OnClickListener() {
			public void onClick(View v) {

				GeneralLibrary.debugLog("download:更新ボタンクリック");
				GeneralLibrary.debugLog("download:itemId:" + cpo.getItemId());
				GeneralLibrary.debugLog("download:contentsId:" + cpo.getContentsId());
				GeneralLibrary.debugLog("download:filename:" + cpo.getContentsId() + ".zip");

				//キャラ変更,音声ON/OFFボタン設定
				setCostumeBtn(statusBtn, true, R.string.package_donwloading, null);
				setVoiceOnOffBtn(voiceOnOffBtn, false, false, null, null);
				//更新ボタン設定
				setUpdateBtn(
					updateBtn,
					0,
					false,
					null
				);
				//プログレスバー設定
				setProgressBar(progressBar, true);

				// Called before requestGetPackageFile so that the server info is registered when
				// the request is made.
				MoeContentsManager.getInstance().registServerContentsInfo(
						cpo.getContentsId()
				);

				boolean resultDL = MoeContentsManager.getInstance().requestGetPackageFile(
					cpo.getItemId(),
					cpo.getContentsId(),
					cpo.getContentsId() +".zip",
					contentsGetResultCallback,
					progressBar,
					null
				);
				// A false result means the request was not started, so the row is returned to its
				// pre-click look.
				if(resultDL == false) {

					//キャラ変更,音声OFF/ONボタン設定
					setCostumeVoiceBtn(cpo, statusBtn, voiceOnOffBtn);

					//更新ボタン設定
					setUpdateBtn(
							updateBtn,
							R.string.package_update,
							true,
							makeUpdateListener(
								context,
								cpo,
								contentsGetResultCallback,
								statusBtn,
								voiceOnOffBtn,
								updateBtn,
								progressBar
							)
					);
					//プログレスバー設定
					setProgressBar(progressBar, false);

					//ダウンロードリクエストエラーメッセージ
					new AlertDialog.Builder(context)
					.setIcon(R.drawable.icon_114)
					.setTitle(R.string.info)
					.setMessage(R.string.package_download_request_fail)
					.setPositiveButton(R.string.ok, null)
					.show();
				}
			}
		};
		return updateListener;
	}

	/**
	 * Restores the post-download buttons. COSTUME items get a visible change button and a hidden
	 * toggle. Any other type hides the status button, and the last setVoiceOnOffBtn call leaves
	 * the toggle visible with cpo's use flag and the switch listener.
	 */
	private void setCostumeVoiceBtn(ContentsPackageObject cpo,
			CustomButton statusBtn,
			ToggleButton voiceOnOffBtn
	) {

		if(cpo.getContentsType() == CONTENTS_TYPE.COSTUME) {
			//キャラ変更ボタン
			setCostumeBtn(
				statusBtn,
				true,
				R.string.package_change,
				makeChangeCostumeListener(cpo.getContentsId())	//クリックリスナー
			);
			//音声ON/OFFボタン
			setVoiceOnOffBtn(voiceOnOffBtn, false, false, null, null);
		} else {
			//キャラ変更ボタン
			setCostumeBtn(statusBtn, false, 0
						, null //クリックリスナー
			);

			if(cpo.getContentsSalesType() == CONTENTS_SALES_TYPE.PRE_INSTALL) {
				//音声ON/OFFボタン
				setVoiceOnOffBtn(voiceOnOffBtn, false, true, null, null);
			}

			//音声ON/OFFボタン
			setVoiceOnOffBtn(voiceOnOffBtn, true, cpo.getUseFlag()
					, makeVoiceUseSwitchListener(cpo) //チェックリスナー
					, null //クリックリスナー
			);
		}
	}

	/**
	 * layoutId is passed to ArrayAdapter and is also the layout that getView inflates itself.
	 */
	public PackageListAdapter(Context context, int layoutId) {
		super(context, layoutId);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
	}

	/**
	 * アクティビティセット
	 * @param act
	 */
	public void setActivity(PackageListActivity act) {
		this.act = act;
	}

	/**
	 * "キャラ変更"ボタンリスナー作成
	 * @param contentsId
	 * @return リスナー
	 */
	public View.OnClickListener makeChangeCostumeListener(final String contentsId){

		// Applies the costume through GeneralManager, then act.getData refreshes the list so every
		// row is rebound against the new costume.
		View.OnClickListener changeCostumeListener = new View.OnClickListener() {
			public void onClick(View v) {
				//服変更
				GeneralManager.getInstance().procChangeCostume(act, contentsId);

				//データ取得
				act.getData();
			}
		};
		return changeCostumeListener;
	}

	/**
	 * "音声 ON/OFF" リスナー作成
	 * @param cpo
	 * @return 音声 ON/OFF リスナー
	 */
	public CompoundButton.OnCheckedChangeListener makeVoiceUseSwitchListener(final ContentsPackageObject cpo) {
		// Each change writes the flag both to the in-memory item and to the DB, keeping the two in
		// step.
		CompoundButton.OnCheckedChangeListener voiceUseSwitchListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(
					CompoundButton buttonView
					, boolean isChecked) {

				GeneralLibrary.debugLog("onCheckedChanged id:" + cpo.getContentsId() + " isChecked:" + isChecked);

				//トグルの状態をフラグに設定
				cpo.setUseFlag(isChecked);
				//DB設定 useフラグをON/OFF
				MoeContentsManager.getInstance().setVoiceContentsUseFlag(
						cpo.getContentsId(),
						isChecked
				);
			}
		};
		return voiceUseSwitchListener;
	}

	/**
	 * "アップデート"ボタン設定
	 * @param updateBtn
	 * @param rid
	 * @param visible
	 * @param listener
	 */
	private void setUpdateBtn(
			CustomButton updateBtn,
			int rid,
			boolean visible,
			View.OnClickListener listener
	) {
		// A null button is ignored. Hiding keeps the old text and listener, which are replaced
		// only when the button is shown again.
		if(updateBtn == null) { return; }

		if(visible == false) {
			updateBtn.setVisibility(View.GONE);
			return;
		}

		updateBtn.setVisibility(View.VISIBLE);
		updateBtn.setText(rid);
		updateBtn.setOnClickListener(listener);
	}
	/**
	 * プログレスバーセット
	 * @param progressBar
	 * @param visible
	 */
	private void setProgressBar(ProgressBar progressBar, boolean visible) {
		// A null bar is ignored; otherwise it only switches between GONE and VISIBLE.
		if(progressBar == null) { return; }

		if(visible == false) {
			progressBar.setVisibility(View.GONE);
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * "キャラ変更"ボタン設定
	 * @param statusBtn
	 * @param visible
	 * @param rid
	 * @param listener
	 */
	private void setCostumeBtn(
			CustomButton statusBtn,
			boolean visible,
			int rid,
			View.OnClickListener listener
	) {
		// rid must be a valid string resource when visible is true; callers pass 0 only together
		// with visible false.
		if(statusBtn == null) { return; }

		if(visible == false) {
			statusBtn.setVisibility(View.GONE);
			return;
		}

		statusBtn.setVisibility(View.VISIBLE);
		statusBtn.setText(rid);
		statusBtn.setOnClickListener(listener);
	}

	/**
	 * "音声ON/OFF"ボタン設定
	 * @param voiceOnOffBtn
	 * @param visible
	 * @param checked
	 * @param checkedChangeListener
	 * @param clickListener
	 */
	private void setVoiceOnOffBtn(ToggleButton voiceOnOffBtn,
			boolean visible,
			boolean checked,
			CompoundButton.OnCheckedChangeListener checkedChangeListener,
			View.OnClickListener clickListener
	) {
		// A null button is ignored, and visible false only hides it. Otherwise the button shows checked
		// and both listeners are replaced, with a null clearing the old one. A checked listener
		// selects the toggle background, and a click listener forces the button off with the off
		// background; the latter wins when both are given.
		if(voiceOnOffBtn == null) { return; }

		if(visible == false) {
			voiceOnOffBtn.setVisibility(View.GONE);
			return;
		}

		voiceOnOffBtn.setVisibility(View.VISIBLE);
		// Detached before setChecked so that setting the state does not fire the listener of an
		// earlier binding.
		voiceOnOffBtn.setOnCheckedChangeListener(null);
		voiceOnOffBtn.setChecked(checked);

		if(checkedChangeListener != null) {
			voiceOnOffBtn.setBackgroundResource(R.drawable.btn_w132h60_toggle_layout);
		}
		if(clickListener != null) {
			voiceOnOffBtn.setChecked(false);
			voiceOnOffBtn.setBackgroundResource(R.drawable.btn_w132h60_off);
		}
		voiceOnOffBtn.setOnCheckedChangeListener(checkedChangeListener);
		voiceOnOffBtn.setOnClickListener(clickListener);
	}

	/**
	 * 服とボイスの連動を取り出す。
	 * @param costumeId	服のコンテンツId
	 * @param voiceId	音声コンテンツId
	 * @return 存在した場合:true, しない:false
	 */
	private boolean judgCostumeVoiceLinking(
			String costumeId,
			String voiceId
	){
		GeneralLibrary.debugLog(
			"judgCostumeVoiceLinking"
			+ ":costumeId:" + costumeId
			+ " voiceId:" + voiceId
		);

		// Reads the voice ids linked to the costume from the DB.
		ArrayList<String> voiceIds
		 = MoeDBManager.getInstance().readCostumeVoiceLinking(costumeId);

		GeneralLibrary.debugLog("voiceIds:" + voiceIds);
		// Returns true only when voiceId is among the voice ids linked to costumeId.
		if(voiceIds.contains(voiceId)) {
			return true;
		}

		return false;
	}

	/**
	 * ボイスON/OFFクリックリスナー
	 * @param context
	 */
	private View.OnClickListener makeVoiceOnOffClickListener(final Context context) {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// The toggle has already flipped by the time onClick runs; forcing it back off
				// keeps it showing off before the message appears.
				ToggleButton btn = (ToggleButton)v;
				btn.setChecked(false);
				//設定と関係ないというメッセージ
				new AlertDialog.Builder(context)
				.setIcon(R.drawable.icon_114)
				.setTitle(R.string.info)
				.setMessage(R.string.voice_on_off_msg)
				.setPositiveButton(R.string.ok, null)
				.show();
			}
		};
		return listener;
	}
}
