// Stand-in for Create's BehaviourType: the key of a behaviour kind.
package com.simibubi.create.foundation.blockEntity.behaviour;

public final class BehaviourType<T extends BlockEntityBehaviour> {
}
