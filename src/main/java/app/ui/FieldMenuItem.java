package app.ui;

/**
 * An entry of the task form's "more fields" menu: its label, its activeFields bit and its
 * desired position in the form.
 */
public final class FieldMenuItem {
   public final String label;
   public final int flag;
   public final int order;

   public FieldMenuItem(String label, int flag, int order) {
      this.label = label;
      this.flag = flag;
      this.order = order;
   }

   // The menu's ArrayAdapter shows this text.
   @Override
   public final String toString() {
      return this.label;
   }
}
