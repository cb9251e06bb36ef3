/*
 * Shows a web page, whose URL is passed in the arguments, in a full-screen dialog with JavaScript
 * enabled and a close button. show builds the fragment and attaches it, onViewCreated sizes the
 * window, loads the page and places the close button, and onDestroy reports the close to
 * Analytics.
 */
package com.briterio.feed.presentation

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebViewClient

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.util.setMargin

import com.briterio.base.analytics.Analytics
import com.briterio.base.tabs.MainActivity
import com.briterio.feed.R
import com.briterio.feed.databinding.FeedChatbotDialogBinding

class ChatbotDialogFragment : DialogFragment() {
	
	companion object {
		
		private const val ARG_URL = "url"
		private const val TAG = "WebViewDialogFragment"
		
		fun show(fragmentManager: FragmentManager, url: String) {
			val newFragment = ChatbotDialogFragment().apply {
				arguments = Bundle().apply {
					putString(ARG_URL, url)
				}
			}
			
			newFragment.show(fragmentManager, TAG)
		}
	}
	
	private lateinit var binding: FeedChatbotDialogBinding
	
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.feed_chatbot_dialog, container, false)
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		binding = FeedChatbotDialogBinding.bind(view)
		
		// The window is stretched to fill the screen and given a transparent colour background.
		dialog!!.window!!.apply {
			attributes = attributes.apply {
				width = WindowManager.LayoutParams.MATCH_PARENT
				height = WindowManager.LayoutParams.MATCH_PARENT
			}
			
			setBackgroundDrawable(ColorDrawable(0))
		}
		
		setupWebView()
		
		val bottomTabView = (activity as? MainActivity)?.bottomTabView
		
		// The bottom margin is the bottom tab view's height plus its own bottom margin, e.g. 168 +
		// 24 = 192 px, which puts the button above the tab bar; outside MainActivity, null is
		// passed.
		binding.btnClose.setMargin(bottom = bottomTabView?.run { height + ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) })
		
		view.findViewById<View>(R.id.btnClose).onClick {
			
			dismiss()
		}
	}
	
	override fun onDestroy() {
		super.onDestroy()
		// This runs whenever the fragment is destroyed, not only on a tap of the close button.
		Analytics.getAnalytics().trackChatbotClose()
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private fun setupWebView() {
		binding.webView.apply {
			
			// Because apply is inline, this return leaves setupWebView entirely, so without a URL
			// the WebView is neither configured nor loaded.
			val url = arguments?.getString(ARG_URL) ?: return
			
			isFocusable = true
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				
				// The integer focusable property exists only from API 26.
				focusable = View.FOCUSABLE_AUTO
			}
			isFocusableInTouchMode = true
			// With a WebViewClient set, navigations stay inside this WebView rather than going to
			// another app.
			webViewClient = WebViewClient()
			settings.javaScriptEnabled = true
			loadUrl(url)
		}
	}
}
