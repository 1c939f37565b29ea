/*
 * Immutable description of one management operation: target group, operator, target type and
 * action. Each instance also gets a random UUID as its id. requireSameScope lets a caller check
 * that the group and operator have not changed before continuing with the operation.
 */
package com.jalrino.talk.ui.management;

import java.util.UUID;

public final class OperationScope {
    public final String operationId;
    public final String groupId;
    public final String operatorId;
    public final String targetType;
    public final String action;

    public OperationScope(String groupId, String operatorId,
                   String targetType, String action) {
        this.groupId = groupId;
        this.operatorId = operatorId;
        this.targetType = targetType;
        this.action = action;
        // A new random id is generated for every instance, so two scopes with equal fields still
        // have different ids.
        operationId = UUID.randomUUID().toString();
    }

    /**
     * Throws if the group or operator differs from the given values, including when either
     * argument is null; otherwise it returns this so calls can be chained.
     */
    public OperationScope requireSameScope(String groupId, String operatorId) {
        if (!this.groupId.equals(groupId) || !this.operatorId.equals(operatorId)) {
            throw new IllegalArgumentException("Operation scope changed");
        }
        return this;
    }
}
