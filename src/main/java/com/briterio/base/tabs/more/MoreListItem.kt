/*
 * Draws one row of the More list from a TabbarItem, showing its title and either a bundled or a
 * remote icon. onFinishInflate tints the icon once, and bind fills the row each time a model is
 * attached. Clicking a row runs the model's action and logs the selection.
 */
package com.briterio.base.tabs.more

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.getDrawable
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.ui.util.getActivity
import co.selrania.android.ui.widget.NoveTextView
import com.briterio.base.R
import com.briterio.base.analytics.Analytics
import com.briterio.base.tabs.TabbarItem
import com.briterio.base.util.StyleUtil
import com.squareup.picasso.Picasso
import kotlin.math.roundToInt

class MoreListItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout( context, attrs ), IBindableView<TabbarItem> {

	override fun onFinishInflate() {
		super.onFinishInflate()

		// Tint image view based on style
		val color = StyleUtil.getColorFromStyle(
			context, R.style.menu_listitem_more, android.R.attr.background, Color.WHITE
		)
		// The tint is read from the style's background attribute and falls back to white if that
		// value is missing.
		findViewById<ImageView>( R.id.imgIcon ).setColorFilter( color )
	}

	override fun bind( model: TabbarItem ) {
		findViewById<NoveTextView>( R.id.txtTitle ).text = model.title

		// The local drawable is looked up by name, for example iconName "news" gives
		// "ico_menu_news".
		model.iconName?.also { icon ->
			findViewById<ImageView>( R.id.imgIcon ).setImageDrawable( context.getDrawable( "ico_menu_$icon" ) )
		}

		// Padding is reset on every bind, so a row reused for a local icon doesn't keep the 14 dp
		// inset from an earlier remote one.
		findViewById<ImageView>( R.id.imgIcon ).setPadding( 0, 0, 0, 0 )
		model.iconUrl?.also { item ->
			item.getUrl( ScreenUtils.dp2px( context, 40f ).toInt() )?.also { url ->
				val px = ScreenUtils.dp2px( context, 14f ).roundToInt()

				// Remote icons are requested at 40 dp wide and inset by 14 dp on each side.
				findViewById<ImageView>( R.id.imgIcon ).setPadding( px, px, px, px )
				Picasso.get().load( url ).into( findViewById<ImageView>( R.id.imgIcon ) )
			}
		}

		setOnClickListener {
			// The model's action gets the hosting activity when one can be found, otherwise the
			// view's own context.
			model.executeAction( getActivity() ?: context )

			Analytics.getAnalytics().trackMenuMoreItemSelected( model.id.toString(), model.title )
		}
	}
}
