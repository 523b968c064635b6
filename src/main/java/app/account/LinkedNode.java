/*
 * Mutable holder whose public fields callers set directly; attach links it with an AppConfig in
 * both directions.
 */
package app.account;

import app.config.AppConfig;

public final class LinkedNode {
   public Object target;
   public Object state;
   public Cloneable snapshot;
   public Object owner;
   public String label;
   public boolean dirty;
   public boolean enabled;
   public Object payload;

   // Links this node and the config to each other.
   public void attach(AppConfig config) {
      // The recursive call finds target already equal to config and stops, so linking costs one
      // extra call; an already linked pair is left unchanged.
      if (this.target != config) {
         this.target = config;
         if (config.node != this) {
            config.node = this;
            this.attach(config);
         }
      }
   }
}
