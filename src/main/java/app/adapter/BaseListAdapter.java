/*
 * Holds a raw List behind an Android BaseAdapter, so a subclass only has to supply getView.
 * setItems swaps the list and refreshes attached views, while getCount and getItem read the list
 * and treat a null list as empty. Each overridden method first passes its call to
 * PatchHook.invokeHook; when the returned InvokeResult is marked handled, its result replaces the
 * method's own body.
 */
package app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public abstract class BaseListAdapter extends BaseAdapter {

    protected Context context;
    /**
     * Starts as an empty list, so getCount is 0 before setItems runs. setItems keeps the caller's
     * list reference itself, so later changes the caller makes show up on the next refresh.
     */
    protected List items = new ArrayList();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
        if (PatchHook.invokeHook(new Object[]{items}, this, null, false, 343, new Class[]{List.class}, void.class).handled) {
            return;
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], this, null, false, 345, new Class[0], int.class);
        if (invokeResult.handled) {
            return ((Integer) invokeResult.result).intValue();
        }
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{new Integer(position)}, this, null, false, 346, new Class[]{Integer.TYPE}, Object.class);
        if (invokeResult.handled) {
            return invokeResult.result;
        }
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
