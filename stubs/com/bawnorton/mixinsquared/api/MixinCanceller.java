// Stand-in for MixinSquared's MixinCanceller: asked, for every other mod's mixin, whether to drop it.
package com.bawnorton.mixinsquared.api;

import java.util.List;

public interface MixinCanceller {
    boolean shouldCancel(List<String> targetClassNames, String mixinClassName);
}
