// Stand-in for Mojang's VertexConsumer: where geometry goes (nothing is drawn to a GPU here).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
