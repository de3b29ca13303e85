/*
 * Shows each PayParams item as one row holding a logo image and a name text, using layout and view
 * ids that ResourceLookup resolves by name at run time. getView reuses a recycled row when it
 * carries a ViewHolder tag, so the id lookups and findViewById run once per row view rather than
 * on every bind.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.notice2.ResourceLookup;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

import app.model2.PayParams;

/**
 * 支付弹框适配器
 */
public class PayItemAdapter extends BaseListAdapter {

    public PayItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{new Integer(position), view, viewGroup}, this, null, false, 348, new Class[]{Integer.TYPE, View.class, ViewGroup.class}, View.class);
        if (invokeResult.handled) {
            return (View) invokeResult.result;
        }
        ViewHolder holder;
        // A view with no tag has no ViewHolder to reuse, so a new row is inflated instead of
        // casting a null tag.
        if (view == null || view.getTag() == null) {
            view = View.inflate(context, ResourceLookup.getLayoutId(context, "mio_item_pay"), null);
            holder = new ViewHolder();
            holder.logo =  view.findViewById(ResourceLookup.getViewId(context, "iv_logo"));
            holder.name =  view.findViewById(ResourceLookup.getViewId(context, "tv_name"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Items must be PayParams or the cast throws. The logo gets the item's amount as an image
        // resource id, and the name gets its order id.
        holder.logo.setImageResource(((PayParams)items.get(position)).getAmount());
        holder.name.setText(((PayParams)items.get(position)).getOrderId());
        return view;
    }

    public static class ViewHolder {
         ImageView logo;
         TextView name;

        ViewHolder() {
        }
    }
}
