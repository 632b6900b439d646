/*
 * Shows a three-column gallery of character stills, one entry each for characters A, B and C. Each
 * entry is a single-entry map from a drawable ID to a label made of the character name and the
 * story string. getStill picks the character's still when its end-flag extra equals 1 and a
 * placeholder image otherwise. ImageAdapter draws each entry's image and label from
 * stillImageList, and OnImageGridClick reads the same list by position to open ShowStill with the
 * image ID, or shows a toast for the placeholder.
 */
package jp.co.syritec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShowStillList extends Activity {

	// グリッドビュー
	private GridView imageGrid;
	// 一覧
	private List<Map<Integer, String>> stillImageList;
	// アダプタ
	private ImageAdapter imageAdapter;

	// ダイアログボックスを表すためのオブジェクト
	AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ActivityをFullscreen化
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 各キャラクターイベント終了フラグ取得
		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing flag, which getStill treats as not yet earned.
		int chara_a_end = extras.getInt("CHARA_A_END");
		int chara_b_end = extras.getInt("CHARA_B_END");
		int chara_c_end = extras.getInt("CHARA_C_END");

		AlertDialog.Builder ad = new AlertDialog.Builder(ShowStillList.this);
		dialog = ad.create();

		RelativeLayout baseLayout;

		// RelativeLayout生成、Activityに設定
		baseLayout = new RelativeLayout(this);
		setContentView(baseLayout);

		// 絵の取得一覧画像ロード
		Bitmap haikeiBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.back_kakutoku_stil);

		// 絵の取得一覧画像生成
		ImageView haikeiImage = new ImageView(ShowStillList.this);
		// 絵の取得一覧画像追加
		baseLayout.addView(haikeiImage, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		haikeiImage.setImageBitmap(haikeiBitmap);
		haikeiImage.setScaleType(ImageView.ScaleType.FIT_XY);

		// 背景の下にグリッドビュー追加
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		layoutParam.topMargin = 300;

		imageGrid = new GridView(this);
		// Added after the background, the grid draws above it; its 300-pixel top margin leaves the
		// top of the background uncovered.
		baseLayout.addView(imageGrid, layoutParam);

		// 列の数を3列に設定
		imageGrid.setNumColumns(3);

		// Padding is in pixels, 27 on the left and 20 on the right; with three columns and three
		// entries the grid holds a single row.
		imageGrid.setPadding(27, 0, 20, 0);

		imageGrid.setGravity(Gravity.CENTER_HORIZONTAL);

		// グリッドにアイテム一覧
		stillImageList = new ArrayList<Map<Integer, String>>();
		// STILLのリストを生成
		stillImageList
				.add(getStill(
						chara_a_end,
						R.drawable.chara_saito_stil,
						new StringBuilder().append(
								getString(R.string.chara_name_a)).append(
								getString(R.string.chara_story)).toString()));
		stillImageList
				.add(getStill(
						chara_b_end,
						R.drawable.chara_hanagata_stil,
						new StringBuilder().append(
								getString(R.string.chara_name_b)).append(
								getString(R.string.chara_story)).toString()));
		stillImageList
				.add(getStill(
						chara_c_end,
						R.drawable.chara_shimakage_stil,
						new StringBuilder().append(
								getString(R.string.chara_name_c)).append(
								getString(R.string.chara_story)).toString()));

		// The adapter reads stillImageList directly, so the list must be filled before the adapter
		// is set on the grid.
		imageAdapter = new ImageAdapter(this);
		imageGrid.setAdapter(this.imageAdapter);

		// グリッドビューのアイテムにリスナを追加
		imageGrid.setOnItemClickListener(new OnImageGridClick());
	}

	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public ImageAdapter(Context context) {
			this.context = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return stillImageList.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are not exposed through getItem or getItemId; both getView and the click
			// listener read stillImageList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as it is, and every child property is set again below, so
			// nothing from a previous position carries over.
			View view = convertView;
			if (view == null) {
				view = this.inflater.inflate(R.layout.griditem, null);
			}

			// 位置に対応するSTILL画像とキャラ名を取得
			Map<Integer, String> still_map = stillImageList.get(position);

			// Each map built by getStill holds exactly one entry, so the loop ends holding that
			// entry's drawable ID and label.
			Iterator<Integer> it = still_map.keySet().iterator();
			Integer key_still_image = null;
			String value_chara_name = null;
			while (it.hasNext()) {
				key_still_image = it.next();
				value_chara_name = still_map.get(key_still_image);
			}
			ImageView photo = (ImageView) view.findViewById(R.id.photo);
			// A fixed 116-pixel image height combined with FIT_CENTER scales each still to fit
			// that box without cropping.
			photo.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 116));
			photo.setPadding(0, 5, 0, 0);
			photo.setScaleType(ImageView.ScaleType.FIT_CENTER);

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 3;

			Resources res = this.context.getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, key_still_image);

			photo.setImageBitmap(bmp);

			// キャラ名をセット
			TextView filename = (TextView) view.findViewById(R.id.filename);
			filename.setPadding(10, 0, 5, 0);
			filename.setGravity(Gravity.CENTER_HORIZONTAL);
			filename.setTextColor(Color.BLACK);
			filename.setText(value_chara_name);

			return view;
		}
	}

	/**
	 * Runs on a grid tap; position indexes the same stillImageList that the adapter renders.
	 */
	public class OnImageGridClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {

			// 位置に対応するSTILL画像を取得
			Map<Integer, String> still_map = stillImageList.get(position);

			Iterator<Integer> it = still_map.keySet().iterator();
			Integer key_still_image = null;
			while (it.hasNext()) {
				key_still_image = it.next();
			}

			// The ID is unboxed for the comparison; an entry built with a flag other than 1 holds
			// the placeholder, so tapping it only shows a toast.
			if (R.drawable.notget_still == key_still_image) {
				Toast.makeText(ShowStillList.this,
						getString(R.string.toast_mes_illustration),
						Toast.LENGTH_SHORT).show();
			} else {

				Intent intent = new Intent(ShowStillList.this,
						ShowStill.class);
				// ShowStill reads this ID back with getInt under the same key.
				intent.putExtra("IMAGESTILL", key_still_image);

				// 他のアクティビティを開始
				startActivityForResult(intent, 0);

			}
		}
	}

	/**
	 * @param chara_end
	 *            キャラクターのイベント終了フラグ
	 * @param chara_still
	 *            キャラクターのSTILL画像
	 * @param chara_name
	 *            表示する名前
	 */
	private Map<Integer, String> getStill(int chara_end, int chara_still,
			String chara_name) {

		// イベント終了フラグが「1」ならキャラのSTILL画像、それ以外は未取得の画像
		int imageRes;
		// Only an exact 1 unlocks the still: flags of 0, 2 or -1 all give notget_still.
		if (1 == chara_end) {
			imageRes = chara_still;
		} else {
			imageRes = R.drawable.notget_still;
		}

		// 「key」、「キャラSTIL画像」
		// 「value」、「キャラ名＋story」
		Map<Integer, String> retMap = new HashMap<Integer, String>();
		// The one-entry map pairs the chosen image with the label whatever the flag, so a locked
		// entry still shows the character name.
		retMap.put(imageRes, chara_name);

		return retMap;
	}

	/**
	 * Back handling matches ShowStill: the press is consumed, the release finishes the activity,
	 * and other keys reach the superclass.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// 戻るボタン
			case KeyEvent.KEYCODE_BACK:
				result = true;
				break;
			default:
				break;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			// 戻るボタン
			case KeyEvent.KEYCODE_BACK:
				result = true;
				// Activityを終了
				finish();
				break;
			default:
				break;
			}
		}
		if (!result) {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
}
