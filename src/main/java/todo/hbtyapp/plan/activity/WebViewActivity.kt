/*
 * Shows a single web page whose address arrives in the intent extras under URL_KEY, as packed by
 * Launcher.launch. onCreate configures the WebView before loading, so the first page already uses
 * these settings. The chrome client drives the progress bar and the title bar. Back presses walk
 * the page history before closing the screen.
 */
package todo.hbtyapp.plan.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import todo.hbtyapp.plan.SoundEffects
import id.ActivityWebBinding

class WebViewActivity : BaseActivity<ActivityWebBinding>(ActivityWebBinding::inflate) {

    companion object Launcher {
        const val URL_KEY = "URL"

        /**
         * A null activity makes this a no-op; with close set, the caller is finished right after
         * the start so the web page replaces it.
         */
        fun launch(activity: Activity?, bundle: Bundle?, close: Boolean = false) {
            if (activity == null) return
            val intent = Intent(activity, WebViewActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            activity.startActivity(intent)
            if (close) {
                activity.finish()
            }
        }
    }

    private fun initWebView() {
        val settings = binding.webView.getSettings()
        settings.setDomStorageEnabled(true)
        settings.setJavaScriptEnabled(true)
        settings.setSupportZoom(true)
        settings.setBlockNetworkImage(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, HTTP content inside an HTTPS page is blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        settings.setDefaultTextEncodingName("utf-8")
        // Clearing the cache and using LOAD_NO_CACHE makes every visit fetch the page again.
        binding.webView.clearCache(true)
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        binding.webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            // QQ chat links are handed to an external app, everything else stays in this view.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.contains("https://wpa1.qq.com")) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } else {
                    view.loadUrl(url)
                }
                // Returning true in both branches means the WebView does not load the URL a second
                // time by itself.
                return true
            }
        })
        binding.webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                binding.progressBar.progress = newProgress
                // The bar stays visible with its current value below 100, e.g. 40 shows 40, and
                // hides once loading reaches 100.
                if (newProgress == 100) {
                    binding.progressBar.visibility = View.GONE
                } else {
                    binding.progressBar.visibility = View.VISIBLE
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                if (!TextUtils.isEmpty(title)) {
                    binding.tvTitle.text = title
                    // A title containing both phrases is replaced by a fixed label; empty titles
                    // leave the previous text.
                    if (title.contains("用户调查问卷") && title.contains("待办计划喵")) {
                        binding.tvTitle.text = "问卷系统"
                    }
                }
            }
        })
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
    }

    override fun onBackPressed() {
        // Back first steps through this view's history, and leaves the screen only when there is
        // nothing to go back to.
        if (binding.webView != null && binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Settings and clients are set before loadUrl; without extras or a URL the view stays
        // blank.
        initWebView()
        val extras = getIntent().getExtras()
        if (extras != null) {
            val url = extras.getString(URL_KEY)
            if (url != null) {
                binding.webView.loadUrl(url)
            }
        }
        binding.ivBack.setOnClickListener {
            SoundEffects.playClick()
            finish()
        }
    }
}
