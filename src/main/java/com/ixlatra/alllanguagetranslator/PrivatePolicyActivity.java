/*
 * Shows the privacy policy page, whose address comes from a string resource, in an embedded
 * WebView with JavaScript on, and offers a button that opens the same address in an outside app.
 */
package com.ixlatra.alllanguagetranslator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class PrivatePolicyActivity extends AppCompatActivity {

    private CustomBackIcon backIcon;
    private Button policyLinkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_private_policy);
       WebView webView =  findViewById(R.id.web_view);
       policyLinkButton = findViewById(R.id.link_to_original_privacy_policy);
       // With a WebViewClient set, links followed in the page load inside this WebView and do not
       // open another app.
       webView.setWebViewClient(new WebViewClient());
       WebSettings webViewSettings = webView.getSettings();
       webViewSettings.setJavaScriptEnabled(true);
       webView.loadUrl(getString(R.string.link_private_policy));
       backIcon = findViewById(R.id.back_to_translator);
       backIcon.setOnClickListener(new View.OnClickListener(){
           @Override
          public void onClick(View v){
               // The back icon behaves like the system back action.
               onBackPressed();
           }
       });
       policyLinkButton.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View view){
               // When no installed app can handle ACTION_VIEW, the exception is caught and the tap
               // does nothing.
               try {
                   String policyLink = getString(R.string.link_private_policy);
                   Uri uri = Uri.parse(policyLink);
                   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                   startActivity(intent);
               } catch (ActivityNotFoundException e) {
                   // No application can handle this request. Please install a web browser or check your URL.
               }
           }
       });
    }

}
