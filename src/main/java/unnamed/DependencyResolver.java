/*
 * Checks a list of component specs for dependency cycles and for value types with more than one
 * provider, and throws in either case. buildGraph makes one node per component and groups nodes
 * under keys made of a provided type plus a flag that is true for non-value components. It then
 * links nodes along direct-injection dependencies. resolveOrder removes nodes Kahn style and
 * throws CyclicDependencyException when fewer nodes come off than components were passed; it
 * returns no order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

abstract class DependencyResolver {
   private static class DependencyKey {
      private final ServiceType key;
      private final boolean isDirect;

      public boolean equals(Object other) {
         if (other instanceof DependencyKey) {
            DependencyKey that = (DependencyKey) other;
            if (that.key.equals(this.key) && that.isDirect == this.isDirect) {
               return true;
            }
         }

         return false;
      }

      /**
       * Both fields feed the hash, as they do in equals; Boolean hashes to 1231 for true and 1237
       * for false, so one type under the two flags gets different hashes.
       */
      public int hashCode() {
         int keyHash = this.key.hashCode();
         return (keyHash ^ 1000003) * 1000003 ^ Boolean.valueOf(this.isDirect).hashCode();
      }

      private DependencyKey(ServiceType key, boolean isDirect) {
         this.key = key;
         this.isDirect = isDirect;
      }
   }

   /**
    * Uses identity equality; a component that provides several types has one node placed in
    * several provider sets.
    */
   private static class Node {
      private final ComponentSpec component;
      private final Set dependents = new HashSet();
      private final Set dependencies = new HashSet();

      Node(ComponentSpec component) {
         this.component = component;
      }

      void addDependent(Node node) {
         this.dependents.add(node);
      }

      void addDependency(Node node) {
         this.dependencies.add(node);
      }

      ComponentSpec getComponent() {
         return this.component;
      }

      Set getDependents() {
         return this.dependents;
      }

      boolean hasNoDependents() {
         return this.dependents.isEmpty();
      }

      boolean hasNoDependencies() {
         return this.dependencies.isEmpty();
      }

      void removeDependency(Node node) {
         this.dependencies.remove(node);
      }
   }
   /**
    * Each root taken counts as processed and is removed from the dependencies of its dependents; a
    * dependent left with none becomes a root. Example: if A injects B and B injects A, each holds
    * the other as a dependency, so no root exists, processed stays 0 against a size of 2, and both
    * are reported.
    */
   static void resolveOrder(List components) {
      Set nodes = buildGraph(components);
      Set roots = findRoots(nodes);

      int processed = 0;
      while (!roots.isEmpty()) {
         Node node = (Node) roots.iterator().next();
         roots.remove(node);
         ++processed;

         Iterator dependentIterator = node.getDependents().iterator();
         while (dependentIterator.hasNext()) {
            Node dependent = (Node) dependentIterator.next();
            dependent.removeDependency(node);
            if (dependent.hasNoDependencies()) {
               roots.add(dependent);
            }
         }
      }

      if (processed == components.size()) {
         return;
      }

      // Whatever is still linked on both sides is part of a cycle
      ArrayList cycle = new ArrayList();
      Iterator nodeIterator = nodes.iterator();

      while (nodeIterator.hasNext()) {
         Node node = (Node) nodeIterator.next();
         if (!node.hasNoDependencies() && !node.hasNoDependents()) {
            cycle.add(node.getComponent());
         }
      }

      throw new CyclicDependencyException(cycle);
   }
   private static Set findRoots(Set nodes) {
      HashSet roots = new HashSet();

      Iterator nodeIterator = nodes.iterator();
      while (nodeIterator.hasNext()) {
         Node node = (Node) nodeIterator.next();
         if (node.hasNoDependencies()) {
            roots.add(node);
         }
      }

      return roots;
   }
   private static Set buildGraph(List components) {
      HashMap keyToNodes = new HashMap(components.size());
      Iterator componentIterator = components.iterator();

      while (componentIterator.hasNext()) {
         ComponentSpec component = (ComponentSpec) componentIterator.next();
         Node node = new Node(component);
         Iterator typeIterator = component.getProvidedTypes().iterator();

         while (typeIterator.hasNext()) {
            ServiceType type = (ServiceType) typeIterator.next();
            // The flag is the inverse of isValue, so value and non-value providers of one type sit
            // under different keys.
            DependencyKey key = new DependencyKey(type, !component.isValue());
            if (!keyToNodes.containsKey(key)) {
               keyToNodes.put(key, new HashSet());
            }

            Set providers = (Set) keyToNodes.get(key);
            // Only keys with a false flag, that is value components, reject a second provider; the
            // first passes because the set is still empty, and non-value providers of a type all
            // accumulate.
            if (!providers.isEmpty() && !key.isDirect) {
               throw new IllegalArgumentException(String.format("Multiple components provide %s.", type));
            }
            providers.add(node);
         }
      }

      Iterator providersIterator = keyToNodes.values().iterator();

      while (providersIterator.hasNext()) {
         Iterator nodeIterator = ((Set) providersIterator.next()).iterator();

         while (nodeIterator.hasNext()) {
            Node node = (Node) nodeIterator.next();
            Iterator dependencyIterator = node.getComponent().getDependencies().iterator();

            while (dependencyIterator.hasNext()) {
               ComponentDependency dependency = (ComponentDependency) dependencyIterator.next();
               if (dependency.isDirectInjection()) {
                  // Only direct injections create edges. The lookup flag is isSet, so a set
                  // dependency reaches the non-value providers of its type and a plain one reaches
                  // the value provider; a type nobody provides adds no edge.
                  Set providers = (Set) keyToNodes.get(new DependencyKey(dependency.getType(), dependency.isSet()));
                  if (providers != null) {
                     Iterator providerIterator = providers.iterator();

                     while (providerIterator.hasNext()) {
                        Node provider = (Node) providerIterator.next();
                        // The provider stores the consumer among its dependencies, so resolveOrder
                        // frees a provider only after every component that injects it has been
                        // removed.
                        node.addDependent(provider);
                        provider.addDependency(node);
                     }
                  }
               }
            }
         }
      }

      HashSet allNodes = new HashSet();
      providersIterator = keyToNodes.values().iterator();

      while (providersIterator.hasNext()) {
         allNodes.addAll((Set) providersIterator.next());
      }

      return allNodes;
   }
}
