/*
 * Wraps an object that may implement several Android click, item-click, dialog-click and
 * checked-change listener interfaces. Each event is first sent as a local broadcast and then
 * passed to the wrapped object's own handler. get returns the wrapper registered for an object,
 * creating one on first use, and the constructor sorts that object into a Context plus one handler
 * field per interface it implements. Radio-group changes also pass a check that drops repeats of
 * the same selection.
 */
package com.pelnonix.android.ypmobile.log;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.pelnonix.android.app.LocalBroadcast;
import com.pelnonix.androidtablet.ypmobile.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class LogClickListener implements View.OnClickListener, View.OnLongClickListener, DialogInterface.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Holds one wrapper per wrapped object, so repeated get calls hand back the same wrapper and
     * keep its last checked radio id. remove drops the entry. The wrapper is held weakly, since it
     * refers to its own key; the views it is set on keep it alive.
     */
    private static Map<Object, WeakReference<LogClickListener>> m_listeners;
    /**
     * Set by the constructor; while it is null, no callback broadcasts anything, but delegation
     * still happens.
     */
    private Context m_context;
    /**
     * Each handler field is set only when the wrapped object implements that interface; when a
     * field is null, the matching callback only broadcasts.
     */
    private View.OnClickListener m_click;
    private View.OnLongClickListener m_longClick;
    private DialogInterface.OnClickListener m_dialogClick;
    private AdapterView.OnItemClickListener m_itemClick;
    private AdapterView.OnItemLongClickListener m_itemLongClick;
    private CompoundButton.OnCheckedChangeListener m_checkChange;
    private RadioGroup.OnCheckedChangeListener m_radioChange;

    /**
     * Last radio id seen by the RadioGroup callback, starting at 0. It is also updated when the
     * checked id has no view, so after a clear (-1) a re-check of the same button is reported
     * again.
     */
    private int m_lastCheckedId;

    /**
     * Synchronized together with remove, so the shared map is created once and lookups and inserts
     * do not interleave. A new wrapper is built both when the object has no entry and when its
     * weakly held wrapper has already been collected.
     */
    public static synchronized LogClickListener get(Object listener) {
        if (m_listeners == null) {
            m_listeners = new WeakHashMap<>();
        }
        WeakReference<LogClickListener> ref = m_listeners.get(listener);
        LogClickListener ret = ref != null ? ref.get() : null;
        if (ret == null) {
            ret = new LogClickListener(listener);
            m_listeners.put(listener, new WeakReference<>(ret));
        }
        return ret;
    }

    public static synchronized void remove(Object listener) {
        if (m_listeners != null) {
            m_listeners.remove(listener);
        }
    }

    /**
     * The checks are independent rather than else-if, so one object can fill several handler
     * fields. For the context, a later match overwrites an earlier one, so an object that is both
     * a Context and a View ends up with the View's context.
     */
    private LogClickListener(Object listener) {
        if (listener instanceof Context) {
            m_context = (Context) listener;
        }
        if (listener instanceof Fragment) {
            // getActivity returns null while the fragment is not attached, which leaves m_context
            // null and turns off broadcasting for this wrapper.
            m_context = ((Fragment) listener).getActivity();
        }
        if (listener instanceof View) {
            m_context = ((View) listener).getContext();
        }
        if (listener instanceof View.OnClickListener) {
            m_click = (View.OnClickListener) listener;
        }
        if (listener instanceof View.OnLongClickListener) {
            m_longClick = (View.OnLongClickListener) listener;
        }
        if (listener instanceof DialogInterface.OnClickListener) {
            m_dialogClick = (DialogInterface.OnClickListener) listener;
        }
        if (listener instanceof AdapterView.OnItemClickListener) {
            m_itemClick = (AdapterView.OnItemClickListener) listener;
        }
        if (listener instanceof AdapterView.OnItemLongClickListener) {
            m_itemLongClick = (AdapterView.OnItemLongClickListener) listener;
        }
        if (listener instanceof CompoundButton.OnCheckedChangeListener) {
            m_checkChange = (CompoundButton.OnCheckedChangeListener) listener;
        }
        if (listener instanceof RadioGroup.OnCheckedChangeListener) {
            m_radioChange = (RadioGroup.OnCheckedChangeListener) listener;
        }
    }

    @Override
    public void onClick(View v) {
        if (m_context != null) {
            // getTag returns null when no bundle was tagged on the view; the intent then carries a
            // null "data" extra.
            Bundle data = (Bundle) v.getTag(R.id.tag_log);
            Intent i = new Intent("com.pelnonix.android.ypmobile.VIEW_ONCLICK");
            i.putExtra("id", v.getId());
            i.putExtra("data", data);
            // The broadcast is sent before the wrapped handler runs.
            LocalBroadcast.send(m_context, i);
        }
        if (m_click != null) {
            m_click.onClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (m_context != null) {
            Bundle data = (Bundle) v.getTag(R.id.tag_log);
            Intent i = new Intent("com.pelnonix.android.ypmobile.VIEW_ONLONGCLICK");
            i.putExtra("id", v.getId());
            i.putExtra("data", data);
            LocalBroadcast.send(m_context, i);
        }
        if (m_longClick != null) {
            return m_longClick.onLongClick(v);
        }
        // With no wrapped long-click handler the event is reported as not consumed, so Android
        // continues its default handling.
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (m_context != null) {
            Intent i = new Intent("com.pelnonix.android.ypmobile.DIALOG_ONCLICK");
            // Dialogs have no view id, so the dialog's class name is sent as a string "id", and
            // "which" identifies the button or item.
            i.putExtra("id", dialog.getClass().getName());
            i.putExtra("which", which);
            LocalBroadcast.send(m_context, i);
        }
        if (m_dialogClick != null) {
            m_dialogClick.onClick(dialog, which);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (m_context != null) {
            Bundle data = (Bundle) view.getTag(R.id.tag_log);
            // Item clicks reuse the view-click action, taking the id and tag from the row view
            // rather than the AdapterView.
            Intent i = new Intent("com.pelnonix.android.ypmobile.VIEW_ONCLICK");
            i.putExtra("id", view.getId());
            i.putExtra("data", data);
            LocalBroadcast.send(m_context, i);
        }
        if (m_itemClick != null) {
            m_itemClick.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (m_context != null) {
            Bundle data = (Bundle) view.getTag(R.id.tag_log);
            Intent i = new Intent("com.pelnonix.android.ypmobile.VIEW_ONLONGCLICK");
            i.putExtra("id", view.getId());
            i.putExtra("data", data);
            LocalBroadcast.send(m_context, i);
        }
        if (m_itemLongClick != null) {
            return m_itemLongClick.onItemLongClick(parent, view, position, id);
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (m_context != null) {
            Bundle data = (Bundle) buttonView.getTag(R.id.tag_log);
            // Checked changes are logged under the same action as plain clicks, both when checking
            // and when unchecking.
            Intent i = new Intent("com.pelnonix.android.ypmobile.VIEW_ONCLICK");
            i.putExtra("id", buttonView.getId());
            i.putExtra("data", data);
            LocalBroadcast.send(m_context, i);
        }
        if (m_checkChange != null) {
            m_checkChange.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // findViewById searches only inside this group, so the result is the radio button for
        // checkedId, or null when the id is -1 or not in the group.
        final View newCheckedView = group.findViewById(checkedId);
        // a cleared selection (-1) has no view to log
        if (newCheckedView == null || ! ((Checkable) newCheckedView).isChecked()) {
            // An id with no view is recorded and forwarded but not broadcast. A view that was
            // found but is not checked returns below without being forwarded.
            if (newCheckedView == null) {
                m_lastCheckedId = checkedId;
                if (m_radioChange != null) {
                    m_radioChange.onCheckedChanged(group, checkedId);
                }
            }
            return;
        }
        // Example: a first selection of id 7 finds 7 != 0, stores 7, broadcasts and forwards. A
        // second call with 7 returns here, so neither the broadcast nor the wrapped handler sees
        // it.
        if (checkedId == m_lastCheckedId)
            return;
        m_lastCheckedId = checkedId;

        if (m_context != null) {
            Bundle data = (Bundle) newCheckedView.getTag(R.id.tag_log);
            Intent i = new Intent("com.pelnonix.android.ypmobile.VIEW_ONCLICK");
            i.putExtra("id", newCheckedView.getId());
            i.putExtra("data", data);
            LocalBroadcast.send(m_context, i);
        }
        if (m_radioChange != null) {
            m_radioChange.onCheckedChanged(group, checkedId);
        }
    }
}
