/*
 * Full-screen activity that asks for a player name, confirms it in a dialog, stores it in the
 * "PREVIOUS_RESULT" preferences under "PLAYER_NAME" and ends with RESULT_OK. An empty name brings
 * up an alert instead. The back key is swallowed on press and, on release, opens a quit dialog
 * that ends the activity with RESULT_CANCELED. Every dialog is built fresh and kept in the shared
 * dialog field.
 */
package jp.co.syritec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * プレーヤー登録画面
 *
 */
public class PlayerRegist extends Activity {

	private ImageView image_back;
	private EditText txt_playerName;
	/**
	 * Filled by the register click handler and read later by the confirm dialog's message and yes
	 * handler, so the saved name is exactly the one shown for confirmation.
	 */
	private String playerName = "";
	/**
	 * Holds whichever dialog was built last; each click or back release overwrites it with a new
	 * instance.
	 */
	AlertDialog	dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView( R.layout.player_regist );

		// ダイアログの初期化
    	AlertDialog.Builder builder = new AlertDialog.Builder( this );
    	dialog = builder.create();

		// 背景の設定
		image_back = (ImageView) findViewById( R.id.image_back );
		image_back.setScaleType( ScaleType.CENTER_CROP );

		// プレーヤー名入力欄
		txt_playerName = (EditText) findViewById( R.id.text_playerName );

		// 登録ボタン
		Button btn_regist = (Button) findViewById( R.id.button_piayerRegist );
		btn_regist.setOnClickListener( onRegistListener );
	}

	// 登録ボタンクリック時のイベント
	private OnClickListener onRegistListener = new OnClickListener() {
		@Override
		public void onClick( View v ) {
			// EditTextからの入力値を取得
			playerName = txt_playerName.getText().toString();
			// Only emptiness is checked, so a name of spaces such as " " has length 1 and still
			// reaches the confirm dialog.
			if ( playerName != null && playerName.length() >0 ) {
				// ダイアログを生成
				dialog =  createRegistConfirmDialog();
				// ダイアログを表示する
				dialog.show();					

			} else {
				// アラートダイアログ生成
				dialog = createPlayerInputAlertDialog();
				// ダイアログを表示する
				dialog.show();	
			}
		}
	};

	// プレーヤー入力アラートダイアログ
	private AlertDialog createPlayerInputAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder( this );

		// プレーヤー未入力時のダイアログ
		builder.setMessage( getString( R.string.dialog_mes_player_regist ) )
		.setIcon( R.drawable.icon )
		.setTitle( getString( (R.string.dialog_title) ) )
		.setCancelable( false )
		.setPositiveButton( "OK",
			new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int id
					)
					{
					// OK only closes the alert, leaving the activity open for input.
					return;
				}
			}
		);

		return builder.create();
	}

	// プレーヤー登録ダイアログ
	private AlertDialog createRegistConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
		// プレーヤー名登録ダイアログ
		builder.setIcon( R.drawable.icon )
		.setTitle(getString(R.string.dialog_title))
		.setMessage( "「" 
				+ playerName 
				+ "」" 
				+ getString(
						R.string.dialog_mes_player_regist_check
					) 
		)
		.setCancelable( false )
		.setPositiveButton(
			getString(R.string.dialog_btn_yes),
			new DialogInterface.OnClickListener() {
				// commit writes the preference before finish runs, so the caller can read the name
				// once it gets the result.
				public void onClick( DialogInterface dialog, int id ) {
		/* yesを選択時の処理 */
					/* 前回結果保存 */
					// 共有プリファレンスの取得
					SharedPreferences sp = getSharedPreferences(
											"PREVIOUS_RESULT",
											Context.MODE_PRIVATE
										);
					// エディターの取得
					Editor editor = sp.edit();

					// プレーヤー名保存
					editor.putString( "PLAYER_NAME", playerName );

					// 共有プリファレンス保存
					editor.commit();

					// RESULT_OK tells the caller a name was saved, as opposed to RESULT_CANCELED
					// from the quit dialog.
					setResult( RESULT_OK );

					finish();
				}
			}
		)
		.setNegativeButton(
			getString(R.string.dialog_btn_no),
			new DialogInterface.OnClickListener() {
				// Cancelling only closes the dialog, so the user can edit the name and press
				// register again.
				public void onClick( DialogInterface dialog, int id ) {
		/* noを選択時の処理 */
					dialog.cancel();
				}
			}
		);
	
		return builder.create();
	}

	// アプリケーション終了確認ダイアログ
	private AlertDialog createGameEndDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder( this );

		// アプリケーション終了時のダイアログ
		builder.setIcon( R.drawable.icon )
		.setTitle( getString( R.string.dialog_title ) )
		.setMessage( getString( R.string.dialog_mes_appfinish ) )
		.setCancelable( false )
		.setPositiveButton(
				getString( R.string.dialog_btn_yes ),
				new DialogInterface.OnClickListener() {
					// Quitting ends this activity with RESULT_CANCELED and saves nothing.
					public void onClick( DialogInterface dialog, int id ) {
		// yesを選択 … 強制終了
						setResult( RESULT_CANCELED );

						finish();
					}
				}
			)
		.setNegativeButton(
				getString( R.string.dialog_btn_no ),
				new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ) {
		// noを選択 … 処理をキャンセル
						dialog.cancel();
					}
				}
			);

		return builder.create();
	}

	public boolean dispatchKeyEvent( KeyEvent event ) {
		// Consuming the back press stops the default handling from finishing the activity at once.
		if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: /* バックキーが押されたとき */
				return true;
			default:
				break;
			}
		}
		if ( event.getAction() == KeyEvent.ACTION_UP ) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: /* バックキーが離されたとき */
				// The quit dialog appears on release rather than press, and a new one is built on
				// each release.
				dialog = createGameEndDialog();
				// ダイアログを表示する
				dialog.show();	
				return true;
			default:
				break;
			}
		}

		// Every other key and action goes to the normal handling.
		return super.dispatchKeyEvent( event );
	}
}
