/*
 * Describes one input device in a profile: what kind it is, which actions it maps to and how those
 * actions repeat. It is Serializable, and so is the nested RepeatPolicy it returns.
 */
package com.galsario.remote.gamepad.profile.dao;

import java.io.Serializable;
import java.util.List;

public interface DeviceInfo extends Serializable
{
    DeviceType getDeviceType();

    List<ActionInfo> getActionList();

    RepeatPolicy getRepeatPolicy();

    enum DeviceType
    {
        BUTTON,
        JOYSTICK,
        GYROSCOPE,
        SCROLLBAR,
        GESTURE,
    }

    enum RepeatMode
    {
        NONE,   // 僅支援單次 (預設)
        ALL,    // 支援多次
        DOWN    // 支援多次，僅限按鍵壓下後
    }

    class RepeatPolicy implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public RepeatMode eMode = RepeatMode.NONE;
        public int nInitialDelay;
        public int nRepeatDelay;

        /**
         * All three fields are copied by value from copy_from, which must not be null.
         */
        public void update(RepeatPolicy copy_from)
        {
            this.nInitialDelay = copy_from.nInitialDelay;
            this.nRepeatDelay = copy_from.nRepeatDelay;
            this.eMode = copy_from.eMode;
        }

        /**
         * Any mode other than NONE needs a nonzero nRepeatDelay. For example, ALL with
         * nRepeatDelay 0 throws IllegalArgumentException. nInitialDelay is never checked.
         */
        public void validate()
        {
            switch (this.eMode)
            {
                default:
                    if (this.nRepeatDelay == 0)
                    {
                        throw new IllegalArgumentException("validation failed");
                    }
                    break;

                case NONE:
                    // intentionally blank
                    break;
            }
        }
    }
}
