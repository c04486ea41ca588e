package jp.fenroto.evenhead.toto.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.fenroto.evenhead.toto.R;

public class VersionDlg extends Dialog {

    /**
     * コンストラクタ
     * @param context  コンテキスト
     */
    VersionDlg(Context context) {
        // ベースクラス
        super(context);

        // レイアウト設定
        setContentView(R.layout.version);

        // ダイアログのタイトル
        setTitle("バージョン情報");

        // 画面に表示する文字列
        TextView txt_ver_appname = (TextView) findViewById(R.id.txt_ver_appname);
        TextView txt_ver_copyright = (TextView) findViewById(R.id.txt_ver_copyright);
        TextView txt_ver_manual = (TextView) findViewById(R.id.txt_ver_manual);
        TextView txt_ver_policy = (TextView) findViewById(R.id.txt_ver_policy);

        // OKボタン
        Button btn_ver_ok = (Button)findViewById(R.id.btn_ver_ok);

        // アプリ名
        txt_ver_appname.setText(getAppName());

        // コピーライト
        txt_ver_copyright.setText(getCopyright());

        // マニュアル
        txt_ver_manual.setLinksClickable(true);
        txt_ver_manual.setText(fromHtml("<a href=\"http://appdocs.example/manual/toto.htm\">マニュアル</a>"));
        // LinkMovementMethod makes taps on the anchor open it. Without it the text is styled as a
        // link but does nothing.
        txt_ver_manual.setMovementMethod(LinkMovementMethod.getInstance());

        // プライバシーポリシー
        txt_ver_policy.setLinksClickable(true);
        txt_ver_policy.setText(fromHtml("<a href=\"http://appdocs.example/manual/toto/policy.htm\">プライバシーポリシー</a>"));
        txt_ver_policy.setMovementMethod(LinkMovementMethod.getInstance());

        // OKボタン（タップ）
        btn_ver_ok.setOnClickListener(new OnOk());

        // ダイアログサイズ設定
        Window window = getWindow();
        // Called after setContentView so the window fills the screen width while its height stays
        // fitted to the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putBoolean(KEY_IS_CLICKED, m_is_clicked);
        return bundle;
    }

    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // getBoolean returns false when the key is absent, so a bundle without it leaves the guard
        // cleared.
        m_is_clicked = bundle.getBoolean(KEY_IS_CLICKED);
    }

    /**
     * アプリ名とバージョン取得
     * @return  アプリ名＋バージョン
     */
    private String getAppName() {
        Context context = getContext();

        // 戻り値
        String app_name = context.getString(R.string.app_name) + " Ver.";

        // PackageManagerクラスの取得
        PackageManager packageManager = context.getPackageManager();

        // パッケージ情報の取得
        try {
            // Flag 0 requests no extra package details. If the lookup throws, the catch below
            // leaves the string ending in " Ver." with no number.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            app_name += packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }

        return app_name;
    }

    /**
     * The single-argument Html.fromHtml is deprecated on newer APIs. Wrapping it here keeps the
     * warning suppression in one place for both links.
     */
    @SuppressWarnings("deprecation")
    private Spanned fromHtml(String htmlText) {
        return Html.fromHtml(htmlText);
    }

    /**
     * コピーライト
     * @return   コピーライト
     */
    private String getCopyright() {
        return "Copyright (C) 2019-2024 SampleDev";
    }

    /**
     * OKボタン（イベント）
     */
    private class OnOk implements View.OnClickListener {
        public void onClick(View v) {
            // Once set, the flag is never cleared in this instance, so every later tap returns
            // before cancel is reached again.
            if (m_is_clicked) {
                return;
            }
            m_is_clicked = true;
            // cancel notifies any cancel listener and then dismisses the dialog.
            VersionDlg.this.cancel();
        }
    }

    /**
     * Tracks whether OK has already been handled, saved and restored under KEY_IS_CLICKED.
     */
    private boolean m_is_clicked = false;
    private static final String KEY_IS_CLICKED = "is clicked";
}
