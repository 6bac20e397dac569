/*
 * Maps bank codes to drawable resource ids for bank logos, held in one lazily created instance.
 * The private constructor fills the map once, and after that it is only read, through getBankIcon.
 */
package com.mq.kiddo.partner.util;

import com.mq.kiddo.partner.R;

import java.util.HashMap;
import java.util.Map;

public class BankMap {
    private Map<String, Integer> bankMap = new HashMap<>();

    private BankMap() {
        initBankMap();
    }

    /**
     * BankMapHolder is initialised on the first call, so the map is built then; the JVM runs class
     * initialisation once even when several threads call at the same time.
     */
    public static final BankMap getBankMap() {
        return BankMapHolder.instance;
    }

    private void initBankMap() {
        bankMap.put("ABC", R.drawable.abc);
        bankMap.put("BJBANK", R.drawable.bjbank);
        bankMap.put("BOC", R.drawable.boc);
        bankMap.put("BOHAIB", R.drawable.bohaib);
        bankMap.put("CCB", R.drawable.ccb);
        bankMap.put("CEB", R.drawable.ceb);
        bankMap.put("CIB", R.drawable.cib);
        bankMap.put("CITIC", R.drawable.citic);
        bankMap.put("CMB", R.drawable.cmb);
        bankMap.put("CMBC", R.drawable.cmbc);
        bankMap.put("COMM", R.drawable.comm);
        bankMap.put("CZBANK", R.drawable.czbank);
        bankMap.put("DLB", R.drawable.dlb);
        bankMap.put("EGBANK", R.drawable.egbank);
        bankMap.put("GCB", R.drawable.gcb);
        bankMap.put("GDB", R.drawable.gdb);
        bankMap.put("H3CB", R.drawable.h3cb);
        bankMap.put("HXBANK", R.drawable.hxbank);
        bankMap.put("HZCB", R.drawable.hzcb);
        bankMap.put("ICBC", R.drawable.icbc);
        bankMap.put("JSBANK", R.drawable.jsbank);
        bankMap.put("NBBANK", R.drawable.nbbank);
        bankMap.put("NJCB", R.drawable.njcb);
        bankMap.put("PSBC", R.drawable.psbc);
        bankMap.put("SHBANK", R.drawable.shbank);
        bankMap.put("SJBANK", R.drawable.sjbank);
        bankMap.put("SPABANK", R.drawable.spabank);
        bankMap.put("SPDB", R.drawable.spdb);
        bankMap.put("SRCB", R.drawable.srcb);
        bankMap.put("WZCB", R.drawable.wzcb);
        bankMap.put("yinhanglogo_renminyinhang", R.drawable.yinhanglogo_renminyinhang);
    }

    /**
     * The lookup matches exactly and is case-sensitive: "ICBC" yields its drawable id, while
     * "icbc", null or an unknown code yields -1, which is not a valid resource id, so callers must
     * check for it.
     */
    public Integer getBankIcon(String bankCode) {
        if (bankMap.containsKey(bankCode)) {
            return bankMap.get(bankCode);
        } else
            return -1;
    }

    private static class BankMapHolder {
        private static final BankMap instance = new BankMap();
    }
}
