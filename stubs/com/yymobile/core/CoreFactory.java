// Stands in for the host's core registry: the host's own cores (plain classes of stubs/) are held from
// the start; a plug-in class registered under its @DartsRegister dependent is created on first use (at
// once when lazyLoad is false) and, when it is an EventCompat, bound as it is created.
package com.yymobile.core;

import com.yy.android.sniper.annotation.sneak.DartsRegister;
import com.yy.android.sniper.api.event.EventCompat;
import com.yy.mobile.RxBus;
import com.yy.mobile.liveapi.chatemotion.uicore.IChatEmotionCore;
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore;
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveViewModuleCore;
import com.yy.mobile.pluginstartlive.startlivecore.IChannelCore;
import com.yymobile.core.basechannel.IChannelLinkCore;
import com.yymobile.core.ent.IEntCore;
import com.yymobile.core.mobilelive.IMobileLiveCore;
import com.yymobile.core.user.IUserCore;

import java.util.HashMap;
import java.util.Map;

public class CoreFactory {
    private static final Map<Class<?>, Object> cores = new HashMap<>();
    private static final Map<Class<?>, Class<?>> registered = new HashMap<>();

    static {
        reset();
    }

    /** Host side: a fresh registry with the host's own cores and a fresh default RxBus. */
    public static synchronized void reset() {
        cores.clear();
        registered.clear();
        for (Object core : new Object[]{new IEntCore(), new IChannelLinkCore(), new IUserCore(), new IChatEmotionCore(),
                new IAnchorLiveCore(), new IMobileLiveCore(), new IChannelCore(), new IAnchorLiveViewModuleCore()}) {
            cores.put(core.getClass(), core);
        }
        RxBus.reset();
    }

    public static synchronized void registerCoreClass(Class<?> impl) {
        DartsRegister darts = impl.getAnnotation(DartsRegister.class);
        Class<?> dependent = darts.dependent();
        cores.remove(dependent);
        registered.put(dependent, impl);
        if (!darts.lazyLoad()) {
            getCore(dependent);
        }
    }

    public static synchronized <T> T getCore(Class<T> type) {
        Object core = cores.get(type);
        Class<?> impl = registered.remove(type);
        if (core == null && impl != null) {
            try {
                core = impl.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            cores.put(type, core);
            if (core instanceof EventCompat) {
                ((EventCompat) core).onEventBind();
            }
        }
        return type.cast(core);
    }
}
