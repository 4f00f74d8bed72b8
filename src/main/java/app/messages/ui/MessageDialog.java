package app.messages.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.headset.ui2.ClickDispatcher;
import bz.zaa.mibudsm8.R;

/**
 * A dialog with a title, a list and a close button. Made with a plain context it is the remote
 * message list: the caller sets the list's adapter after create(). Made with a theme it shows the
 * changelog text instead of the list.
 */
public class MessageDialog extends AppCompatDialog {
    public static final int DEFAULT_INT = 0;

    /** The list view, set once the dialog is created. */
    public Object recyclerView;
    public final boolean changelog;

    public MessageDialog(Context context) {
        super(context);
        this.changelog = false;
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);
        this.changelog = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_messages);
        TextView title = findViewById(R.id.dialog_title);
        TextView text = findViewById(R.id.dialog_text);
        RecyclerView list = findViewById(R.id.dialog_list);
        this.recyclerView = list;
        if (changelog) {
            if (title != null) title.setText(R.string.changelog_title);
            if (text != null) {
                text.setText(R.string.changelog_text);
                text.setVisibility(View.VISIBLE);
            }
            if (list != null) list.setVisibility(View.GONE);
        } else if (title != null) {
            title.setText(R.string.messages_title);
        }
        View close = findViewById(R.id.dialog_close);
        if (close != null) {
            close.setOnClickListener(new ClickDispatcher(2, this));
        }
    }
}
