/*
 * Caches binary-searchable indexes of keyframe lists holding at least 16 entries, keyed by the
 * identity of the Animation and then of each axis list, so a tick maps to its keyframe without a
 * linear scan. The first lookup for an animation indexes the rotation, position and scale axes of
 * all its bones, and later lookups reuse them. The whole cache is swapped for a new one on clear()
 * or once 16 animations are held, rather than evicting single entries.
 */
package com.velradex.votiverpequipments.client.renderer;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.keyframe.Keyframe;
import software.bernie.geckolib.animation.keyframe.KeyframeLocation;
import software.bernie.geckolib.animation.keyframe.KeyframeStack;
import software.bernie.geckolib.loading.math.MathValue;

public final class WhipKeyframeIndex {
    private static final int MIN_KEYS = 16;
    private static final int MAX_ANIMATIONS = 16;
    private static volatile Cache current = new Cache();

    public static void clear() { current = new Cache(); }

    private static final class Cache {
        final Map<Animation, Map<List<?>, Index>> animations = new IdentityHashMap<>();
    }

    private static final class Index {
        final Keyframe<?>[] keys;
        /**
         * ends[i] is the running total of lengths through key i: lengths 2, 3, 5 give ends 2, 5,
         * 10.
         */
        final double[] ends;

        Index(List<? extends Keyframe<?>> frames) {
            keys = frames.toArray(Keyframe[]::new);
            ends = new double[keys.length];
            double sum = 0.0;
            for (int i = 0; i < keys.length; i++) {
                double length = keys[i].length();
                // Negative, non-finite or overflowing totals would break the sorted order the
                // search needs, so the list is rejected and add leaves it unindexed.
                if (!Double.isFinite(length) || length < 0.0 ||
                        !Double.isFinite(sum += length)) {
                    throw new IllegalArgumentException("Unsupported keyframe lengths");
                }
                ends[i] = sum;
            }
        }

        <V extends MathValue> KeyframeLocation<Keyframe<V>> find(
                List<Keyframe<V>> frames, double tick) {
            // The index only answers for the list it was built from; a size or end-key mismatch
            // returns null instead of a wrong key.
            if (frames.size() != keys.length || frames.getFirst() != keys[0] ||
                    frames.getLast() != keys[keys.length - 1]) {
                return null;
            }
            int low = 0, high = ends.length;
            // Finds the first end greater than tick; with ends 2, 5, 10 and tick 4 that is index
            // 1, and the offset becomes 4 - (5 - 3) = 2. Zero-length keys share the previous end
            // and are passed over.
            while (low < high) {
                int middle = (low + high) >>> 1;
                if (ends[middle] > tick) high = middle;
                else low = middle + 1;
            }
            // A tick at or past the total, 10 or more in that example, maps to the last key with
            // the tick left as is.
            if (low == keys.length)
                return new KeyframeLocation<>(frames.getLast(), tick);
            Keyframe<V> key = frames.get(low);
            if (key != keys[low]) return null;
            return new KeyframeLocation<>(key, tick - (ends[low] - key.length()));
        }
    }

    public static <V extends MathValue> KeyframeLocation<Keyframe<V>> find(
            Animation animation, List<Keyframe<V>> frames, double tick) {
        // Short lists are never indexed, so they return null before any cache work; this also
        // keeps getFirst and getLast off empty lists.
        if (animation == null || frames.size() < MIN_KEYS) return null;
        Cache cache = current;
        Map<List<?>, Index> channels = cache.animations.get(animation);
        if (channels == null) {
            if (cache.animations.size() >= MAX_ANIMATIONS) {
                // Start over with an empty cache once it holds too many animations.
                cache = new Cache();
                current = cache;
            }
            channels = new IdentityHashMap<>();
            for (BoneAnimation bone : animation.boneAnimations()) {
                add(channels, bone.rotationKeyFrames());
                add(channels, bone.positionKeyFrames());
                add(channels, bone.scaleKeyFrames());
            }
            cache.animations.put(animation, channels);
        }
        Index index = channels.get(frames);
        return index == null ? null : index.find(frames, tick);
    }

    private static void add(Map<List<?>, Index> channels, KeyframeStack<?> stack) {
        add(channels, stack.xKeyframes());
        add(channels, stack.yKeyframes());
        add(channels, stack.zKeyframes());
    }

    private static void add(Map<List<?>, Index> channels, List<? extends Keyframe<?>> frames) {
        // Lists already present are kept, so a list reached from several axes or bones is indexed
        // once.
        if (frames.size() >= MIN_KEYS && !channels.containsKey(frames)) {
            try { channels.put(frames, new Index(frames)); }
            catch (IllegalArgumentException ignored) { }
        }
    }

    private WhipKeyframeIndex() { }
}
