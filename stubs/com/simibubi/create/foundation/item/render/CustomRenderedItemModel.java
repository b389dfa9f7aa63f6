// Stand-in for Create's CustomRenderedItemModel: the item's own model under a custom renderer.
package com.simibubi.create.foundation.item.render;

import net.minecraft.client.resources.model.BakedModel;

public record CustomRenderedItemModel(BakedModel getOriginalModel) {
}
