// Stand-in for Minecraft's BakedModel: a loaded model, known by its id.
package net.minecraft.client.resources.model;

public record BakedModel(String id) {
}
