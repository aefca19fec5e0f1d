/*
 * Holds Simple XML value transforms. Its long transform reads signed decimal or 0x-prefixed hex
 * and writes plain decimal.
 */
package com.galsario.remote.gamepad.profile.simplexml;

import org.simpleframework.xml.transform.Transform;

public class Transforms {
    public static class LongTransform implements Transform<Long> {

        @Override
        public Long read(String data) throws Exception {
            // The sign is stripped first so hex can carry one: "-0x1F" becomes "1F", parses in
            // base 16 to 31, and is then negated to -31.
            boolean negate = false;
            if (data.startsWith("-")) {
                data = data.substring(1);
                negate = true;
            }
            long value;
            if (data.startsWith("0x")) {
                data = data.substring(2);
                value = Long.parseLong(data, 16);
            } else {
                value = Long.parseLong(data);
            }
            if (negate) {
                value = -value;
            }
            return value;
        }

        @Override
        public String write(Long value) throws Exception {
            // Output is always decimal, so a hex input such as 0x1F is written back as 31.
            return Long.toString(value);
        }
    }
}
