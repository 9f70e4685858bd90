/*
 * Builder collects every option in package fields, and build() hands the builder to the
 * constructor. The constructor sets the title, icon, cancel rules and buttons, then picks one body
 * in a fixed order: progress, custom view, input field, then list or file chooser. The dialog
 * keeps the builder and reads its callbacks and autoDismiss on every click. In file mode it also
 * holds the folder on show and its entries. onCreate puts the dialog's own click handler on the
 * buttons, so presses reach the ButtonCallback before any dismissal.
 */
package com.galberen.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galberen.materialdialogs.progress.CircularProgressDrawable;
import com.galberen.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog on appcompat's AlertDialog, set up by its Builder: a title with an optional icon, and
 * a body that is either text, a custom layout, a single-choice list, an input field, a file
 * chooser or a progress spinner. Up to three buttons report to a ButtonCallback and close the
 * dialog unless noAutoDismiss() was asked for.
 */
public class MaterialDialog extends AlertDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** Receives the button presses. */
    public interface ButtonCallback {
        void onPositive(MaterialDialog dialog);

        void onNegative(MaterialDialog dialog);

        void onNeutral();
    }

    /** A ButtonCallback whose methods do nothing: override only the buttons you use. */
    public static class SimpleButtonCallback implements ButtonCallback {
        @Override
        public void onPositive(MaterialDialog dialog) {
        }

        @Override
        public void onNegative(MaterialDialog dialog) {
        }

        @Override
        public void onNeutral() {
        }
    }

    /** Receives the picked row of a single-choice list; true accepts it and closes the dialog. */
    public interface ListCallbackSingleChoice {
        boolean onSelection(int which);
    }

    /** Receives the file picked in the file chooser. */
    public interface FileCallback {
        void onFileSelection(File file);
    }

    /** Marks the caller that asks for an input field; it reads the text from getInputEditText(). */
    public interface InputCallback {
    }

    /**
     * Each setter fills a field and returns the builder for chaining; nothing is checked until
     * build(), and a later call replaces an earlier one.
     */
    public static class Builder {
        final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText, negativeText, neutralText;
        int positiveColor;
        Drawable icon;
        View customView;
        boolean scrollCustomView;
        boolean cancelable = true;
        boolean autoDismiss = true;
        boolean progress, progressRing;
        ButtonCallback callback;
        CharSequence[] items;
        /**
         * -1 means no row starts checked.
         */
        int selectedIndex = -1;
        ListCallbackSingleChoice listCallback;
        InputCallback inputCallback;
        FileCallback fileCallback;
        String folderPath;
        String[] extensions;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        /** A null content shows no text. */
        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            // Inflated without a parent, so the root's layout_ attributes are not applied.
            customView = LayoutInflater.from(context).inflate(layoutRes, null);
            scrollCustomView = wrapInScrollView;
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public Builder neutralText(int textRes) {
            neutralText = context.getText(textRes);
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** The buttons no longer close the dialog; the callback does it. */
        public Builder noAutoDismiss() {
            autoDismiss = false;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder items(CharSequence[] items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            listCallback = callback;
            return this;
        }

        public Builder input(InputCallback callback) {
            inputCallback = callback;
            return this;
        }

        /** Lists the folders and the files with one of the extensions, starting in folderPath. */
        public Builder fileChooser(FileCallback callback, String folderPath, String[] extensions) {
            fileCallback = callback;
            this.folderPath = folderPath;
            this.extensions = extensions;
            return this;
        }

        /** Shows an indeterminate spinner beside the content. */
        public Builder progress() {
            progress = true;
            return this;
        }

        /** Draws the spinner as a CircularProgressDrawable ring in the theme's accent colour. */
        public Builder progressStyle() {
            progressRing = true;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }

    private final Builder builder;
    private EditText inputEditText;
    private ListView listView;
    private File folder;
    private final List<File> folderEntries = new ArrayList<>();

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        final Context context = builder.context;
        // 20dp at density 2 gives 40px; this is used for the body padding and, divided by 5, for
        // an 8px ring border.
        final int padding = Math.round(Utils.dpToPx(20, context.getResources()));
        setTitle(builder.title);
        if (builder.icon != null) {
            setIcon(builder.icon);
        }
        // Runs the override below, which is why builder has to be assigned first.
        setCancelable(builder.cancelable);
        setOnCancelListener(builder.cancelListener);
        setOnDismissListener(builder.dismissListener);
        // The null listener is never used, because onCreate takes over the button clicks.
        setButton(BUTTON_POSITIVE, builder.positiveText, (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, builder.negativeText, (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEUTRAL, builder.neutralText, (DialogInterface.OnClickListener) null);

        // Progress mode puts the content in its own TextView beside the spinner instead of in the
        // message, so the link handling in onCreate does not reach it.
        if (builder.progress) {
            final LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            final ProgressBar bar = new ProgressBar(context);
            bar.setIndeterminate(true);
            if (builder.progressRing) {
                // Reads the theme's accent colour, or grey when the theme has none; the TypedArray
                // is recycled straight after, as the platform requires.
                final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
                bar.setIndeterminateDrawable(new CircularProgressDrawable(a.getColor(0, 0xFF808080), padding / 5));
                a.recycle();
            }
            layout.addView(bar);
            final TextView text = new TextView(context);
            text.setPadding(padding, 0, 0, 0);
            text.setText(builder.content);
            layout.addView(text);
            setView(layout);
        } else {
            // In every other mode the content is the message, shown above whatever view is set
            // below.
            setMessage(builder.content);
            if (builder.customView != null) {
                View view = builder.customView;
                if (builder.scrollCustomView) {
                    final ScrollView scroll = new ScrollView(context);
                    scroll.addView(view);
                    view = scroll;
                }
                setView(view);
            } else if (builder.inputCallback != null) {
                final FrameLayout frame = new FrameLayout(context);
                frame.setPadding(padding, padding / 2, padding, 0);
                inputEditText = new EditText(context);
                frame.addView(inputEditText);
                setView(frame);
            } else if (builder.items != null || builder.fileCallback != null) {
                listView = new ListView(context);
                listView.setOnItemClickListener(this);
                if (builder.fileCallback != null) {
                    // The adapter starts empty; showFolder fills it together with the parallel
                    // entry list.
                    listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1));
                    showFolder(new File(builder.folderPath));
                } else {
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, builder.items));
                    listView.setItemChecked(builder.selectedIndex, true);
                }
                setView(listView);
            }
        }
    }

    /**
     * A host DialogFragment sets its own flag on the dialog it shows; cancelable(false) still holds.
     */
    @Override
    public void setCancelable(boolean flag) {
        // Any request to make the dialog cancelable is ANDed with the builder's flag, so
        // cancelling is only allowed when the builder allows it.
        super.setCancelable(flag && builder.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the layout, so getButton only returns views after it.
        super.onCreate(savedInstanceState);
        // The buttons report to the callback and close the dialog only with auto dismiss on
        for (int which : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL}) {
            final Button button = getButton(which);
            if (button != null) {
                // Replaces the button's own listener, which would otherwise close the dialog after
                // every press; closing is left to autoDismiss.
                button.setOnClickListener(this);
            }
        }
        if (builder.positiveColor != 0) {
            getButton(BUTTON_POSITIVE).setTextColor(builder.positiveColor);
        }
        final TextView message = findViewById(android.R.id.message);
        if (message != null) {
            // Lets links in the message text be tapped.
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        if (builder.callback != null) {
            // Any button other than positive and negative counts as neutral.
            if (v == getButton(BUTTON_POSITIVE)) {
                builder.callback.onPositive(this);
            } else if (v == getButton(BUTTON_NEGATIVE)) {
                builder.callback.onNegative(this);
            } else {
                builder.callback.onNeutral();
            }
        }
        // Runs after the callback, so the callback still sees the open dialog and can read its
        // input text.
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (builder.fileCallback == null) {
            // The row stays checked whatever the callback returns; the dialog closes only when the
            // callback accepts and auto dismiss is on.
            if (builder.listCallback != null && builder.listCallback.onSelection(position) && builder.autoDismiss) {
                dismiss();
            }
        } else if (folderEntries.get(position).isDirectory()) {
            showFolder(folderEntries.get(position));
        } else {
            builder.fileCallback.onFileSelection(folderEntries.get(position));
            if (builder.autoDismiss) {
                dismiss();
            }
        }
    }

    /** Lists the folder: ".." for its parent, then its folders and the files with a wanted extension. */
    private void showFolder(File dir) {
        // Replaces the builder's title with the folder path.
        folder = dir;
        setTitle(dir.getAbsolutePath());
        folderEntries.clear();
        // The root has no parent, so it gets no ".." row.
        if (dir.getParentFile() != null) {
            folderEntries.add(dir.getParentFile());
        }
        // listFiles returns null for an unreadable folder, which leaves only the ".." row.
        final File[] files = dir.listFiles();
        if (files != null) {
            // Sorting by path puts the folders, and then the files, in name order within this
            // folder.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    folderEntries.add(file);
                }
            }
            for (File file : files) {
                for (String extension : builder.extensions) {
                    // ".mp3" matches "song.mp3"; the break stops a file that matches two
                    // extensions from being added twice.
                    if (file.isFile() && file.getName().toLowerCase().endsWith(extension)) {
                        folderEntries.add(file);
                        break;
                    }
                }
            }
        }
        @SuppressWarnings("unchecked")
        final ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView.getAdapter();
        adapter.clear();
        for (File entry : folderEntries) {
            // Example: in /sdcard/Music with a folder Rock and a file a.mp3, the rows read "..",
            // "Rock/", "a.mp3".
            adapter.add(entry.equals(dir.getParentFile()) ? ".." : entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        }
    }

    /** The inflated custom layout, or null. */
    public final View getCustomView() {
        return builder.customView;
    }

    /** The input field of input mode, or null. */
    public final EditText getInputEditText() {
        return inputEditText;
    }

    /** The folder the file chooser shows, or null outside the chooser. */
    public final String getCurrentPath() {
        return folder == null ? null : folder.getAbsolutePath();
    }
}
