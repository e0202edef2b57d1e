/*
 * Plain start and end address pair, both fields package-visible and mutable.
 */
package uk.co.norrotec.modbus;

final class AddressRange
{
  int start;
  int end;

  AddressRange (int start, int end)
  {
    this.start = start;
    this.end = end;
  }

}
