// Stands in for the host's core access: every call reads the one registry of CoreFactory.
package com.yymobile.core;

import com.yymobile.core.basechannel.IChannelLinkCore;
import com.yymobile.core.ent.IEntCore;
import com.yymobile.core.user.IUserCore;

public class ICoreManagerBase {
    public static <T> T getCore(Class<T> type) {
        return CoreFactory.getCore(type);
    }

    public static IEntCore getEntCore() {
        return CoreFactory.getCore(IEntCore.class);
    }

    public static IChannelLinkCore getChannelLinkCore() {
        return CoreFactory.getCore(IChannelLinkCore.class);
    }

    public static IUserCore getUserCore() {
        return CoreFactory.getCore(IUserCore.class);
    }
}
