/*
 * Click handler for one column tile. It captures the column id and name when it is created. On
 * click it starts DemandColumnActivity through the adapter's context, passing both strings in a
 * Bundle under the extra key "bundle".
 */
package com.torvenia.mobiletv.ui.demand;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvenia.mobiletv.ui.demand.column.DemandColumnActivity;

class ColumnClickListener implements View.OnClickListener {
    
    private String columnId, columnName;
    
    private DemandAdapter adapter;

    public ColumnClickListener(DemandAdapter demandAdapter, String id, String name) {
        adapter = demandAdapter;
        columnId = id;
        columnName = name;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(adapter.context, DemandColumnActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("columnId", columnId);
        bundle.putString("columnName", columnName);
        intent.putExtra("bundle", bundle);
        adapter.context.startActivity(intent);
    }

}
