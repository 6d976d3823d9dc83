// Stand-in for GeckoLib's KeyframeStack (not GeckoLib's code): the x, y and z keyframe lists of one
// channel. The lists are kept as given (callers index them by identity).
package software.bernie.geckolib.animation.keyframe;

import java.util.List;

public record KeyframeStack<T extends Keyframe<?>>(List<T> xKeyframes, List<T> yKeyframes, List<T> zKeyframes) {
    public static <T extends Keyframe<?>> KeyframeStack<T> empty() {
        return new KeyframeStack<>(List.of(), List.of(), List.of());
    }
}
