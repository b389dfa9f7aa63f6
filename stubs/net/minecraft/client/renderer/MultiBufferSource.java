// Stand-in for Minecraft's MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer CONSUMER = new VertexConsumer() {
        };

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return CONSUMER;
        }

        /**
         * Flushes nothing here, while Minecraft's endBatch draws the batched vertices.
         */
        public void endBatch(RenderType type) {
        }
    }
}
