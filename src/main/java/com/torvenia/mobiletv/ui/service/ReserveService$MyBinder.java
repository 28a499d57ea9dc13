package com.torvenia.mobiletv.ui.service;

import android.os.Binder;

/**
 * Binder returned from onBind; it holds only the owning service.
 */
class ReserveService$MyBinder extends Binder{
    final ReserveService service;

    ReserveService$MyBinder(ReserveService service) {
        super();
        this.service = service;
    }

}
