/*
 * Shows the support chat page, Util.website plus "support_widget.php", in a WebView with
 * JavaScript turned on. The WebView is swapped in for the loading indicator once a page finishes
 * loading. Page console messages go to the debug log.
 */
package cydelia.simtrader.frames;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cydelia.simtrader.R;
import cydelia.simtrader.data.Util;

public class SupportChat extends Fragment {

    WebView support;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        final View lv = inflater.inflate(R.layout.support,container,false);

        support = (WebView)lv.findViewById(R.id.support);

        support.getSettings().setJavaScriptEnabled(true);
        support.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg)
            {
                // Copies each JavaScript console message, with its line and source, into logcat
                // under the "MyApplication" tag.
                Log.d("MyApplication", cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId());

                return super.onConsoleMessage(cmsg);
            }
        });

        support.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The WebView becomes visible only after loading finishes, and the loader is
                // hidden at that same point.
                support.setVisibility(View.VISIBLE);
                lv.findViewById(R.id.loader).setVisibility(View.GONE);
            }
        });
        support.loadUrl(Util.website + "support_widget.php");

        return  lv;
    }
}
