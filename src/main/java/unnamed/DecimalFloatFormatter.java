/*
 * Turns floats into text with thousands grouping and a fixed number of decimals; setDecimalPlaces
 * rebuilds the DecimalFormat that formatValue uses, e.g. 2 places turn 1234.5f into "1,234.50".
 */
package unnamed;

import java.text.DecimalFormat;

public class DecimalFloatFormatter
  extends ValueFormatter
{
  protected int decimalPlaces;
  protected DecimalFormat format;
  
  public DecimalFloatFormatter(int decimalPlaces)
  {
    setDecimalPlaces(decimalPlaces);
  }
  
  @Override
  public String formatValue(float value)
  {
    return format.format(value);
  }
  
  public void setDecimalPlaces(int decimalPlaces)
  {
    this.decimalPlaces = decimalPlaces;
    StringBuffer fraction = new StringBuffer();
    for (int i = 0; i < decimalPlaces; i++)
    {
      // The point goes in only once, before the first zero; zero or negative places leave "##0",
      // so values round to whole numbers.
      if (i == 0) {
        fraction.append(".");
      }
      fraction.append("0");
    }
    format = new DecimalFormat("###,###,###,##0" + fraction.toString());
  }
}
