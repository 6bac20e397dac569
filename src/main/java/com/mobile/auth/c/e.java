/*
 * Collects one record per uuid, fills it with the code and message parsed from a JSON response,
 * and on completion moves its string form into a pending list. The first completion that finds no
 * flush scheduled starts an 8-second Timer, so completions in that window reach d.a(context, list)
 * together. The map, list and flag are only touched under the class lock.
 */
package com.mobile.auth.c;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class e {
   private static final String TAG = com.mobile.auth.c.e.class.getSimpleName();
   private static Map<String, b> sCache = new HashMap();
   private static int sScheduled = 0;
   private static List<String> sPendingList = new ArrayList();

   /**
    * Returns the cached object for uuid, creating it on first use, so later calls add to the same
    * record until a(Context, uuid) removes it. On any Throwable an uncached new one is returned
    * instead.
    */
   public static synchronized b a(String uuid) {
      try {
         b info = null;
         if (sCache.containsKey(uuid)) {
            info = (b)sCache.get(uuid);
         }

         if (info == null) {
            info = new b(uuid);
            sCache.put(uuid, info);
         }

         return info;
      } catch (Throwable t) {
         t.printStackTrace();
         return new b(uuid);
      }
   }

   public static void a(final Context context, String uuid) {
      try {
         synchronized(com.mobile.auth.c.e.class) {
            if (sCache.containsKey(uuid)) {
               b info = (b)sCache.get(uuid);
               sPendingList.add(info.toString());
               sCache.remove(uuid);
            }

            // Flag 1 means a timer is already waiting and will pick up this entry too. An empty
            // list means there is nothing to send.
            if (1 == sScheduled || sPendingList.isEmpty()) {
               return;
            }

            sScheduled = 1;
         }

         TimerTask task = new TimerTask() {
            public void run() {
               try {
                  e.flushPending(context);
               } catch (Throwable t) {
                  com.mobile.auth.gatewayauth.a.a(t);
               }

            }
         };
         Timer timer = new Timer();
         timer.schedule(task, 8000L);
      } catch (Throwable t) {
         t.printStackTrace();
      }

   }

   public static void a(String uuid, String result, String url) {
      try {
         // Stays -1 when result is empty, is not JSON or lacks an integer "result" key. For
         // example {"result":0,"msg":"ok"} gives code 0 and msg ok. Only a non-zero code also
         // records url.
         int resultCode = -1;
         String msg = "";

         try {
            if (!TextUtils.isEmpty(result)) {
               JSONObject jsonObject = new JSONObject(result);
               resultCode = jsonObject.getInt("result");
               msg = jsonObject.optString("msg");
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         if (0 == resultCode) {
            a(uuid).a(resultCode).f(msg);
         } else {
            a(uuid).a(resultCode).f(msg).e(url);
         }
      } catch (Throwable t) {
         com.mobile.auth.gatewayauth.a.a(t);
      }

   }

   private static void flushPending(Context context) {
      if (null != context) {
         try {
            List<String> msgs = new ArrayList();
            synchronized(com.mobile.auth.c.e.class) {
               // Copying, clearing and resetting the flag happen under the lock before the send,
               // so a completion arriving during the send starts a new timer.
               msgs.addAll(sPendingList);
               sScheduled = 0;
               sPendingList.clear();
            }

            if (!msgs.isEmpty()) {
               d.a(context, msgs);
            }
         } catch (Throwable t) {
            t.printStackTrace();
         }
      }

   }

   public static void b(Context context, String content) {
      try {
         d.a(context, content);
      } catch (Throwable t) {
         com.mobile.auth.gatewayauth.a.a(t);
      }

   }
}
