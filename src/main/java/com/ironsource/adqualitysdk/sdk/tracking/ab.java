/*
 * Keeps three maps of per-entry aa, ak and ah state, each keyed by the string that ｋ(JSONObject)
 * builds from an entry's JSON. Each public method hands an ip task to z.ﾒ. A registering task
 * looks up the key, creates the state or updates the existing one, then attaches a callback or
 * listener. A clearing task copies a map's values, empties the map and notifies each removed
 * state. Most methods advance the static counters ﮐ and ﾇ as (other + constant) % 128, and on some
 * parities they reach a statement that throws.
 */
package com.ironsource.adqualitysdk.sdk.tracking;

import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ab {
    /**
     * $10 and $11 form a separate counter pair that only a uses.
     */
    private static int $10;
    private static int $11 = 1;
    /**
     * ﮐ and ﾇ stay within 0 to 127; each step sets one of them from the other plus a constant,
     * modulo 128.
     */
    static int ﮐ = 1;
    /**
     * This is the XOR mask that a uses, set by ﻐ() in the static block.
     */
    private static long ﻛ;
    static int ﾇ;
    /**
     * aa states keyed by ｋ(JSONObject); ab$3 fills this map and ab$5 empties it.
     */
    Map<String, aa> ﻐ = new HashMap<>();
    /**
     * ak states; ﾇ(JSONObject, ac) fills this map and ﾇ() empties it.
     */
    private Map<String, ak> ﾒ = new HashMap<>();
    /**
     * ah states; ﻛ(JSONObject, ad, il) fills this map and ｋ() empties it.
     */
    private Map<String, ah> ｋ = new HashMap<>();

    static {
        ﻐ();
        android.os.Process.getElapsedCpuTime();
        // With ﮐ at its initial 1, i is 120, so ﾇ becomes 120; because i is even, the null-length
        // statement is skipped and class loading completes.
        int i = ﮐ + 119;
        ﾇ = i % 128;
        if ((i % 2 != 0 ? 1 : 0) != 0) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // The key arguments select which routine runs.
    public static Object ｋ(Object[] args, int key, int check, int noise) {
        int notCheck = ~check;
        int notNoise = ~noise;
        Object result;
        // In 32-bit int arithmetic this expression reduces to key + check, whatever noise is. ﾒ()
        // passes 160043361 and -160043361, which sum to 0, so it takes ﻛ(args). ﾇ(json, config,
        // reporter, eventSink) passes -935488774 and 935488775, which sum to 1, so it schedules
        // ab$3.
        if (key * 960 + check * -1917 + (~(notCheck | notNoise) | ~(key | noise)) * 959 + notCheck * -959
                + (~(key | notNoise) | ~(notCheck | noise)) * 959 != 1) {
            result = ﻛ(args);
        } else {
            // args must hold owner, JSON, config, reporter and event sink at indices 0 to 4;
            // ab$3's constructor takes them in a different order.
            ab owner = (ab) args[0];
            JSONObject json = (JSONObject) args[1];
            q config = (q) args[2];
            jj reporter = (jj) args[3];
            ir eventSink = (ir) args[4];
            // The map update happens inside ab$3.ﾇ when z.ﾒ runs the task, not during this call.
            z.ﾒ(new ab$3(owner, json, eventSink, config, reporter));
            int next = ﾇ + 97;
            ﮐ = next % 128;
            int parity = next % 2;
            result = null;
        }
        return result;
    }

    /**
     * Returns the ak map to the inner tasks, after setting ﾇ = (ﮐ + 117) % 128 and then ﮐ = (ﾇ +
     * 3) % 128.
     */
    static Map access$14500(ab instance) {
        int i = ﮐ + 117;
        int next = i % 128;
        ﾇ = next;
        int parity = i % 2 != 0 ? 1 : 0;
        Map<String, ak> map = instance.ﾒ;
        if (parity != 0) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        next += 3;
        ﮐ = next % 128;
        // An odd value returns the map; an even one reaches the null-length statement, which
        // throws. Starting from ﮐ = 1, ﾇ becomes 118 and ﮐ becomes 121, so the map is returned.
        if ((next % 2 == 0 ? 74 : 7) != 74) {
            return map;
        }
        try {
            int length = ((Object[]) null).length;
            return map;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the aa map; an even i = ﾇ + 1 reaches the null-length statement, which throws
     * NullPointerException.
     */
    static Map access$15700(ab instance) {
        int i = ﾇ + 1;
        ﮐ = i % 128;
        int parity = i % 2 == 0 ? 1 : 0;
        Map<String, aa> map = instance.ﻐ;
        if (parity == 1) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        return map;
    }

    /**
     * Returns the ah map. ﾇ is set twice from the same ﮐ, so only (ﮐ + 79) % 128 survives; an odd
     * value reaches the division by zero. Starting from ﮐ = 1 it is 80, so the map is returned.
     */
    static Map access$16700(ab instance) {
        int i = ﮐ;
        int next = i + 83;
        ﾇ = next % 128;
        int parity = next % 2;
        Map<String, ah> map = instance.ｋ;
        int after = i + 79;
        ﾇ = after % 128;
        if ((after % 2 != 0 ? 16 : 70) != 70) {
            try {
                int trap = 40 / 0;
                return map;
            } catch (Throwable e) {
                throw e;
            }
        }
        return map;
    }

    /**
     * Wraps ｋ(JSONObject) for the inner tasks; that call advances ﮐ itself, and an even ﾇ + 23
     * afterwards reaches the division by zero.
     */
    static String access$17200(JSONObject object) {
        int i = ﮐ + 75;
        ﾇ = i % 128;
        int parity = i % 2;
        String key = ｋ(object);
        int next = ﾇ + 23;
        ﮐ = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            return key;
        }
        try {
            int trap = 36 / 0;
            return key;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Decodes an obfuscated string with the given seed and stores it in out[0].
    private static void a(String encoded, int seed, Object[] out) {
        // Each character becomes a long through the method cached under 901177273 and is XORed
        // with ﻛ ^ 0xdfd00264f4e13722L. A second pass narrows each long to a char and stores the
        // string in out[0]. A null encoded fails at chars.length.
        try {
            Object source;
            if (encoded != null) {
                int next = $11 + 43;
                $10 = next % 128;
                // With $11 at its initial 1, next is 44, so the else branch runs and converts
                // without the null call.
                if ((next % 2 != 0 ? 1 : 0) != 0) {
                    source = encoded.toCharArray();
                    try {
                        ((Object) null).hashCode();
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    source = encoded.toCharArray();
                }
            } else {
                source = encoded;
            }
            char[] chars = (char[]) source;
            // The seed goes into cursor.ﾒ and the position into cursor.ﻛ. Neither loop increments
            // cursor.ﻛ here, so the reflected call under 394771373 must advance it for the loops
            // to end.
            k cursor = new k();
            cursor.ﾒ = seed;
            int length = chars.length;
            long[] decoded = new long[length];
            cursor.ﻛ = 0;
            while (true) {
                Throwable failure;
                step: {
                    if ((cursor.ﻛ < chars.length ? 1 : 0) == 0) {
                        char[] result = new char[length];
                        cursor.ﻛ = 0;
                        while (true) {
                            if ((cursor.ﻛ < chars.length ? 97 : 57) != 97) {
                                out[0] = new String(result);
                                return;
                            }
                            // With $11 at 1, next is 30, so the first branch runs; the other
                            // branch ends in a division by zero after one character.
                            int next = $11 + 29;
                            $10 = next % 128;
                            if ((next % 2 != 0 ? 87 : 6) != 87) {
                                result[cursor.ﻛ] = (char) (int) decoded[cursor.ﻛ];
                                try {
                                    Object[] callArgs = new Object[2];
                                    callArgs[1] = cursor;
                                    callArgs[0] = cursor;
                                    // The Method is looked up once through the class that a_2.ｋ
                                    // returns and is cached in a_2.ヮ under this id, so later calls
                                    // skip the lookup.
                                    Object method = a_2.ヮ.get(394771373);
                                    if (method == null) {
                                        method = ((Class) a_2.ｋ(ViewConfiguration.getMaximumDrawingCacheSize() >> 24,
                                                (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 40,
                                                (char) View.resolveSize(0, 0)))
                                                .getMethod("", Object.class, Object.class);
                                        a_2.ヮ.put(394771373, method);
                                    }
                                    ((Method) method).invoke(null, callArgs);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break;
                                }
                            } else {
                                result[cursor.ﻛ] = (char) (int) decoded[cursor.ﻛ];
                                try {
                                    Object[] callArgs = new Object[2];
                                    callArgs[1] = cursor;
                                    callArgs[0] = cursor;
                                    Object method = a_2.ヮ.get(394771373);
                                    if (method == null) {
                                        int absoluteGravity = Gravity.getAbsoluteGravity(0, 0);
                                        int second = 39 - TextUtils.lastIndexOf("", '0', 0);
                                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                        method = ((Class) a_2.ｋ(absoluteGravity, second,
                                                (char) ((globalActionKeyTimeout < 0L ? -1
                                                : globalActionKeyTimeout == 0L ? 0 : 1) - 1)))
                                                .getMethod("", Object.class, Object.class);
                                        a_2.ヮ.put(394771373, method);
                                    }
                                    ((Method) method).invoke(null, callArgs);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break;
                                }
                                try {
                                    int trap = 76 / 0;
                                } catch (Throwable thrown) {
                                    throw thrown;
                                }
                            }
                        }
                    } else {
                        int index = cursor.ﻛ;
                        char ch = chars[cursor.ﻛ];
                        long longValue;
                        try {
                            Object[] callArgs = new Object[3];
                            callArgs[2] = cursor;
                            callArgs[1] = cursor;
                            callArgs[0] = (int) ch;
                            Object method = a_2.ヮ.get(901177273);
                            if (method == null) {
                                long uptimeMillis = SystemClock.uptimeMillis();
                                int first = 1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                                int second = 40 - TextUtils.indexOf("", "");
                                float pointLength = PointF.length(0.0F, 0.0F);
                                method = ((Class) a_2.ｋ(first, second,
                                        (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1)))
                                        .getMethod("", int.class, Object.class, Object.class);
                                a_2.ヮ.put(901177273, method);
                            }
                            longValue = (Long) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break step;
                        }
                        // This depends on the static ﻛ, so ﻐ() must have run before any string is
                        // produced.
                        decoded[index] = longValue ^ (ﻛ ^ 0xdfd00264f4e13722L);
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = cursor;
                            callArgs[0] = cursor;
                            Object method = a_2.ヮ.get(394771373);
                            if (method == null) {
                                method = ((Class) a_2.ｋ(TextUtils.getOffsetBefore("", 0),
                                        MotionEvent.axisFromString("") + 41,
                                        (char) (ViewConfiguration.getDoubleTapTimeout() >> 16)))
                                        .getMethod("", Object.class, Object.class);
                                a_2.ヮ.put(394771373, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                            // Skips the failure handling below and moves on to the next character.
                            continue;
                        } catch (Throwable thrown) {
                            failure = thrown;
                        }
                    }
                }
                // Reflection wraps the callee's exception in InvocationTargetException; throwing
                // its cause surfaces the original error, and a throwable without a cause is thrown
                // as it is.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Target for a key + check other than 1: it schedules ab$5, which empties the aa map and hands
     * each removed state to aa.ﻛ. An odd ﮐ + 109 reaches the null hashCode call.
     */
    private static Object ﻛ(Object[] args) {
        ab owner = (ab) args[0];
        z.ﾒ(new ab$5(owner));
        int i = ﮐ + 109;
        ﾇ = i % 128;
        if ((i % 2 != 0 ? 66 : 54) != 66) {
            return null;
        }
        try {
            ((Object) null).hashCode();
            return null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * For a new key the task creates an ak from json; otherwise it gives the new json to the
     * existing state. In both cases it then calls state.ｋ(callback), so JSON objects with equal
     * key fields share one state.
     */
    public final void ﾇ(JSONObject json, ac callback) {
        ab owner = this;
        z.ﾒ(new ip() {
            @Override
            public final void ﾇ() {
                String key = ab.access$17200(json);
                ak state = (ak) ab.access$14500(owner).get(key);
                if (state == null) {
                    state = new ak(json);
                    ab.access$14500(owner).put(key, state);
                } else {
                    state.ﻛ(json);
                }
                state.ｋ(callback);
            }
        });
        int i = ab.ﾇ + 5;
        ﮐ = i % 128;
        if ((i % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            int length = ((Object[]) null).length;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The values are copied before clear so the loop still visits every removed state; each is
     * passed to ak.ｋ with a fixed key pair and its identity hash.
     */
    public final void ﾇ() {
        ab owner = this;
        z.ﾒ(new ip() {
            @Override
            public final void ﾇ() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
                    InvocationTargetException {
                List tmpList = new ArrayList<>(ab.access$14500(owner).values());
                ab.access$14500(owner).clear();
                for (ak state : (List<ak>) tmpList) {
                    ak.ｋ(new Object[]{state}, 1653688832, -1653688832,
                            ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class)
                            .invoke(null, state)).intValue());
                }
            }
        });
        int i = ﮐ + 9;
        ﾇ = i % 128;
        int parity = i % 2;
    }

    /**
     * Equivalent to ﻛ(json, listener, null): it registers the listener with no result handler.
     */
    public final void ｋ(JSONObject json, ad listener) {
        int i = ﮐ + 75;
        ﾇ = i % 128;
        int marker = i % 2 != 0 ? 16 : 90;
        ﻛ(json, listener, null);
        if (marker != 90) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = ﾇ + 79;
        ﮐ = next % 128;
        int parity = next % 2;
    }

    /**
     * For a new key the task builds an ah from json and resultHandler; otherwise it updates the
     * existing state with both. It then adds listener through state.ｋ.
     */
    public final void ﻛ(JSONObject json, ad listener, il resultHandler) {
        ab owner = this;
        z.ﾒ(new ip() {
            @Override
            public final void ﾇ() {
                String key = ab.access$17200(json);
                ah state = (ah) ab.access$16700(owner).get(key);
                if (state == null) {
                    state = new ah(json, resultHandler);
                    ab.access$16700(owner).put(key, state);
                } else {
                    state.ﾇ(json, resultHandler);
                }
                state.ｋ(listener);
            }
        });
        int i = ab.ﾇ + 31;
        ﮐ = i % 128;
        int parity = i % 2;
    }

    /**
     * Snapshots and clears the ah map, then calls ｋ() on each removed state.
     */
    public final void ｋ() {
        ab owner = this;
        z.ﾒ(new ip() {
            @Override
            public final void ﾇ() {
                List tmpList = new ArrayList<>(ab.access$16700(owner).values());
                ab.access$16700(owner).clear();
                for (ah state : (List<ah>) tmpList) {
                    state.ｋ();
                }
            }
        });
        int i = ﮐ + 93;
        ﾇ = i % 128;
        int parity = i % 2;
    }

    // Builds the lookup key of an entry from several of its JSON values.
    static String ｋ(JSONObject object) {
        // The key is the first field value, then a separator from a, then the second, third and
        // fourth values. optString gives an empty string for a missing field, so objects that
        // differ only in other fields map to the same entry.
        StringBuilder builder = new StringBuilder();
        int firstSeed = 28019 - ExpandableListView.getPackedPositionType(0L);
        Object[] firstKey = new Object[1];
        a("", firstSeed, firstKey);
        StringBuilder withFirstKey = builder.append(object.optString(((String) firstKey[0]).intern()));
        int literalSeed = TextUtils.lastIndexOf("", '0') + 64748;
        Object[] literal = new Object[1];
        a("", literalSeed, literal);
        StringBuilder withLiteral = withFirstKey.append(((String) literal[0]).intern());
        int secondSeed = (ViewConfiguration.getWindowTouchSlop() >> 8) + 50273;
        Object[] secondKey = new Object[1];
        a("", secondSeed, secondKey);
        StringBuilder withSecondKey = withLiteral.append(object.optString(((String) secondKey[0]).intern()));
        int thirdSeed = TextUtils.indexOf("", "", 0, 0) + 15269;
        Object[] thirdKey = new Object[1];
        a("", thirdSeed, thirdKey);
        StringBuilder withThirdKey = withSecondKey.append(object.optString(((String) thirdKey[0]).intern()));
        int fourthSeed = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 46399;
        Object[] fourthKey = new Object[1];
        a("", fourthSeed, fourthKey);
        String key = withThirdKey.append(object.optString(((String) fourthKey[0]).intern())).toString();
        int i = ﾇ + 13;
        ﮐ = i % 128;
        if ((i % 2 == 0 ? 28 : 46) != 28) {
            return key;
        }
        try {
            int length = ((Object[]) null).length;
            return key;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Must run before a is first used; the static block calls it first.
     */
    static void ﻐ() {
        ﻛ = 1527018552792927116L;
    }

    /**
     * The key pair sums to 0, so ｋ routes to ﻛ(args) and the aa map is cleared through ab$5; the
     * identity hash does not change the branch.
     */
    public final void ﾒ() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        ｋ(new Object[]{this}, 160043361, -160043361,
                ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class)
                .invoke(null, this)).intValue());
    }

    /**
     * The key pair sums to 1, so ｋ schedules ab$3 with these arguments.
     */
    public final void ﾇ(JSONObject json, q config, jj reporter, ir eventSink) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ｋ(new Object[]{this, json, config, reporter, eventSink}, -935488774, 935488775,
                ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class)
                .invoke(null, this)).intValue());
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast lets any throwable leave without being declared, and the
        // RuntimeException return type lets callers write throw rethrow$(...).
        throw (T) thrown;
    }

    /**
     * For a new key the task builds an aa from the JSON and event sink. For an existing state it
     * applies the event sink first, then the JSON. In both cases it then applies config through ｋ
     * and reporter through ﻛ.
     */
    static final class ab$3 extends ip {
        private ab ｋ;
        private JSONObject ﾇ;
        private ir ﻛ;
        private q ﻐ;
        private jj ﾒ;

        ab$3(ab owner, JSONObject json, ir eventSink, q config, jj reporter) {
            super();
            ｋ = owner;
            ﾇ = json;
            ﻛ = eventSink;
            ﻐ = config;
            ﾒ = reporter;
        }

        @Override
        public final void ﾇ() {
            String key = ab.access$17200(ﾇ);
            aa state = (aa) ab.access$15700(ｋ).get(key);
            if (state == null) {
                state = new aa(ﾇ, ﻛ);
                ab.access$15700(ｋ).put(key, state);
            } else {
                state.ﻐ(ﻛ);
                state.ﻐ(ﾇ);
            }
            state.ｋ(ﻐ);
            state.ﻛ(ﾒ);
        }
    }

    /**
     * Copies the aa map's values, clears the map, then passes each removed state to aa.ﻛ with a
     * fixed key pair and its identity hash.
     */
    static final class ab$5 extends ip {
        private ab ﻐ;

        ab$5(ab owner) {
            super();
            ﻐ = owner;
        }

        @Override
        public final void ﾇ() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            List tmpList = new ArrayList<>(ab.access$15700(ﻐ).values());
            ab.access$15700(ﻐ).clear();
            for (aa state : (List<aa>) tmpList) {
                aa.ﻛ(new Object[]{state}, -2010978020, 2010978021,
                        ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class)
                        .invoke(null, state)).intValue());
            }
        }
    }
}
