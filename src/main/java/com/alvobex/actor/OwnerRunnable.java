/*
 * Calls onBossDefeated on the owning unit's world; finishDeath runs it on a new thread.
 */
package com.alvobex.actor;

class OwnerRunnable implements Runnable {
    final CombatUnit owner;

    OwnerRunnable(CombatUnit owner2) {
        owner = owner2;
    }

    @Override
    public void run() {
        owner.getWorld().onBossDefeated();
    }
}
