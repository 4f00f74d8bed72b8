/*
 * Backs a list with one of two row styles, chosen by the constructor. The first style is a plain
 * text list whose ids are its positions. The second is a settings menu whose rows show an option
 * label with a tinted chevron. viewType records the choice, and every override branches on it,
 * deferring to ArrayAdapter otherwise.
 */
package app.dispatch2

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import menu.OptionList
import bz.zaa.mibudsm8.ui.activities.SettingsActivity

class MenuListAdapter : ArrayAdapter<Any> {
    /**
     * It is 0 from the CharSequence constructor and 1 from the OptionList constructor, and never
     * changes afterwards.
     */
    private val viewType: Int

    constructor(context: Context, layout: Int, values: Array<CharSequence>) : super(
        context, layout, android.R.id.text1, values
    ) {
        viewType = 0
    }

    constructor(activity: SettingsActivity, list: OptionList) : super(
        activity, android.R.layout.simple_list_item_1, list
    ) {
        viewType = 1
    }

    /**
     * For type 0 the id is the position, which hasStableIds then declares stable.
     */
    override fun getItemId(position: Int): Long {
        when (viewType) {
            0 -> return position.toLong()
            else -> return super.getItemId(position)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        when (viewType) {
            1 -> {
                var convertView = convertView
                // A row is inflated only when no recycled view is passed in, and its ViewHolder is
                // kept in the tag so reused rows skip findViewById.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false)
                    val holder = bz.zaa.mibudsm8.feedback.ViewHolder()
                    holder.textView = convertView.findViewById<TextView>(android.R.id.text1)
                    convertView.tag = holder
                }
                val item =
                    (convertView.getTag() as bz.zaa.mibudsm8.feedback.ViewHolder).textView
                val holderOfMenuItem = getItem(position) as menu.OptionItem
                // The row text is the labelRes string of the OptionItem at this position.
                val title = getContext().getString(holderOfMenuItem!!.labelRes)
                item.setText(title)
                item.setTextColor(
                    ContextCompat.getColor(
                        getContext(), bz.zaa.mibudsm8.R.color.text_secondary
                    )
                )
                // setTextAppearance(int) exists only from API 23. Below that, only the color set
                // above applies; from API 23 on, a text color defined in the style replaces it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    item.setTextAppearance(bz.zaa.mibudsm8.R.style.MenuListItemText)
                }
                item.setCompoundDrawablesWithIntrinsicBounds(
                    bz.zaa.mibudsm8.R.drawable.ic_chevron_right, 0, 0, 0
                )
                // Index 0 is the start drawable just set, so the tint lands on the chevron.
                val cd =
                    item.getCompoundDrawables()[0]
                cd.setTint(
                    ResourcesCompat.getColor(
                        getContext().getResources(),
                        2131100472,
                        null
                    )
                )
                // Converts 8 dp to pixels using the display density, for example 16 px at density
                // 2.
                item.setCompoundDrawablePadding(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        getContext().getResources().getDisplayMetrics()
                    ).toInt()
                )
                return convertView
            }

            else -> return super.getView(position, convertView, parent)
        }
    }

    override fun hasStableIds(): Boolean {
        when (viewType) {
            0 -> return true
            else -> return super.hasStableIds()
        }
    }
}
