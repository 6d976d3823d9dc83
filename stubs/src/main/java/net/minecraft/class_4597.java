// Stand-in for Minecraft's VertexConsumerProvider (not the game's code). class_4598 (Immediate)
// draws nothing: it records, per layer, the vertices that arrived (their positions) and the last
// colour and light.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joml.Vector3f;

@FunctionalInterface
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** Immediate: the recording provider of the frame. */
    class class_4598 implements class_4597 {
        private final Map<class_1921, Recorder> buffers = new LinkedHashMap<>();

        public class_4598() {
        }

        @Override
        public synchronized class_4588 getBuffer(class_1921 layer) {
            return buffers.computeIfAbsent(layer, key -> new Recorder());
        }

        /** Stand-in: the layers asked for, in first-use order. */
        public synchronized List<class_1921> layers() {
            return new ArrayList<>(buffers.keySet());
        }

        /** Stand-in: vertices drawn into a layer (0 when never asked for). */
        public synchronized int vertexCount(class_1921 layer) {
            Recorder recorder = buffers.get(layer);
            return recorder == null ? 0 : recorder.vertices;
        }

        /** Stand-in: the positions of the vertices drawn into a layer, in order (empty when none). */
        public synchronized List<Vector3f> positions(class_1921 layer) {
            Recorder recorder = buffers.get(layer);
            return recorder == null ? List.of() : List.copyOf(recorder.positions);
        }

        /** Stand-in: the distinct ARGB colours drawn into a layer, in first-use order. */
        public synchronized List<Integer> colors(class_1921 layer) {
            Recorder recorder = buffers.get(layer);
            return recorder == null ? List.of() : new ArrayList<>(recorder.colors);
        }

        /** Stand-in: packed light of the last vertex drawn into a layer (0 when none). */
        public synchronized int lastLight(class_1921 layer) {
            Recorder recorder = buffers.get(layer);
            return recorder == null ? 0 : recorder.light;
        }

        /** Stand-in: forgets everything recorded. */
        public synchronized void clear() {
            buffers.clear();
        }

        @Override
        public synchronized String toString() {
            StringBuilder out = new StringBuilder();
            buffers.forEach((layer, recorder) -> out.append(layer).append(": ").append(recorder.vertices)
                    .append(" vertices, color ").append(String.format("#%08X", recorder.color))
                    .append(", light ").append(String.format("0x%X", recorder.light)).append('\n'));
            return out.toString();
        }

        private static final class Recorder implements class_4588 {
            private int vertices;
            private int color;
            private final Set<Integer> colors = new LinkedHashSet<>();
            private int light;
            private final List<Vector3f> positions = new ArrayList<>();

            @Override
            public class_4588 method_22912(float x, float y, float z) {
                vertices++;
                positions.add(new Vector3f(x, y, z));
                return this;
            }

            @Override
            public class_4588 method_1336(int red, int green, int blue, int alpha) {
                color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
                colors.add(color);
                return this;
            }

            @Override
            public class_4588 method_22913(float u, float v) {
                return this;
            }

            @Override
            public class_4588 method_60796(int u, int v) {
                return this;
            }

            @Override
            public class_4588 method_22921(int u, int v) {
                light = (u & 0xFFFF) | (v & 0xFFFF) << 16;
                return this;
            }

            @Override
            public class_4588 method_22914(float x, float y, float z) {
                return this;
            }
        }
    }
}
