/*
 * Plain start and count pair, both fields package-visible and mutable.
 */
package uk.co.norrotec.modbus;

final class AddressRange
{
  int start;
  int count;

  AddressRange (Registers maps, int start, int count)
  {
    this.start = start;
    this.count = count;
  }

}
