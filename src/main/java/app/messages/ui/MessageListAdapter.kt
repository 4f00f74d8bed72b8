/*
 * Shows a list in a RecyclerView in one of two modes fixed at construction. Mode 0 binds remote
 * messages with a title, a body and a read icon. Mode 1 binds ListItem entries with a title, a
 * subtitle and an icon. The mode field picks the layout and holder in onCreateViewHolder, the
 * binding in onBindViewHolder and the cast in getItemCount, and binding a message also writes a
 * read flag to preferences.
 */
package app.messages.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import effects.ViewEffects
import menu.ListItem
import app.messages.RemoteMessage
import bz.zaa.mibudsm8.R
import render.ViewEffectRenderer
import app.util2.AppUtils
import viewholder.ItemViewHolder

// mode 0 shows the given list of remote messages, mode 1 a copy of the given list items
class MessageListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    val mode: Int
    val items: List<*>

    /**
     * Kotlin picks this constructor for any argument typed as ArrayList, since it is more specific
     * than List, so a list of messages must be passed with static type List to get mode 0.
     */
    constructor(itemList: ArrayList<*>) : super() {
        mode = 1
        val copy = ArrayList<Any?>()
        copy.clear()
        copy.addAll(itemList)
        items = copy
    }

    /**
     * Stores the caller's list without copying, so its size and elements are read live on each
     * count and bind.
     */
    constructor(items: List<*>) : super() {
        mode = 0
        this.items = items
    }

    /**
     * viewType is ignored, so every holder in one adapter has the same type, chosen by mode.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (mode == 0) {
            val menuItemView: View =
                LayoutInflater.from(parent.context).inflate(R.layout.message_item, parent, false)
            val holder = MessageViewHolder(menuItemView)
            holder.title = menuItemView.findViewById<View>(R.id.tv_title) as TextView
            holder.body = menuItemView.findViewById<View>(R.id.tv_body) as TextView
            holder.icon = menuItemView.findViewById<View>(R.id.iv_read_status) as ImageView
            holder
        } else {
            val menuItemView: View =
                LayoutInflater.from(parent.context).inflate(R.layout.menu_item, parent, false)

            val holder = ItemViewHolder(menuItemView)
            holder.title = menuItemView.findViewById(R.id.item_title)
            holder.subtitle = menuItemView.findViewById(R.id.item_subtitle)
            holder.icon = menuItemView.findViewById(R.id.item_icon)
            holder
        }


    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (mode == 0) {
            val messageHolder = holder as MessageViewHolder
            val currentItem = items[position] as RemoteMessage

            messageHolder.title.text = currentItem.title
            messageHolder.body.text = currentItem.body


            // Each bind stores true under a key built from the message id, e.g. id 7 gives
            // remote_message_read_7, and then reads that key back.
            AppUtils.putBooleanPref("remote_message_read_" + currentItem.id, true)
            val read = AppUtils.getBooleanPref("remote_message_read_" + currentItem.id, false)

            // Read messages get the unchecked icon, unread ones the checked icon
            if(read){
                messageHolder.icon.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_24)
            }else {
                messageHolder.icon.setImageResource(R.drawable.ic_baseline_radio_button_checked_24)
            }


            // The message's own read state decides the final icon
            if (currentItem.isRead) {
                messageHolder.icon.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_24)
            } else {
                messageHolder.icon.setImageResource(R.drawable.ic_baseline_radio_button_checked_24)
            }

        } else {
            // In mode 1, items always holds the ArrayList copy made by the first constructor, so
            // this cast holds; each element must be a ListItem.
            val itemHolder = holder as ItemViewHolder
            val list = items as ArrayList<*>

            // A position past the end leaves the holder showing whatever it last held.
            if (position < list.size) {
                itemHolder.title.text = (list[position] as ListItem).title
                itemHolder.subtitle.text = (list[position] as ListItem).subtitle

                val res = (list[position] as ListItem).iconRes
                val iconImageView = itemHolder.icon
                iconImageView.setImageResource(res)

                (ViewEffects.of(iconImageView).create() as ViewEffectRenderer).into(itemHolder.itemView)

            }
        }
    }

    override fun getItemCount(): Int {
        return if (mode == 0) items.size else (items as ArrayList<*>).size
    }


}
