/*
 * Plain holder of font attributes that Properties.getFont fills from a tuple or a nested map: a
 * family list, a size, and weight and style strings. Any field may be null. equals and hashCode
 * compare the four fields by value, with null equal only to null, so two fonts built from the same
 * data match.
 */
package com.eclipsesource.tabris.client.core.model;

import java.util.List;

public class Font {

  private List<String> families;
  private Integer size;
  private String weight;
  private String style;

  public List<String> getFamilies() {
    return families;
  }

  public void setFamilies(final List<String> families) {
    this.families = families;
  }

  public Integer getSize() {
    return size;
  }

  public void setSize(final Integer size) {
    this.size = size;
  }

  public void setWeight(final String weight) {
    this.weight = weight;
  }

  public String getWeight() {
    return weight;
  }

  public void setStyle(final String style) {
    this.style = style;
  }

  public String getStyle() {
    return style;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final Font font = (Font) o;
    if (families != null ? !families.equals(font.families) : font.families != null) {
      return false;
    }
    if (size != null ? !size.equals(font.size) : font.size != null) {
      return false;
    }
    if (style != null ? !style.equals(font.style) : font.style != null) {
      return false;
    }
    if (weight != null ? !weight.equals(font.weight) : font.weight != null) {
      return false;
    }
    return true;
  }

  /**
   * Each null field contributes 0, so this hash stays consistent with the null-tolerant equals
   * above.
   */
  @Override
  public int hashCode() {
    int result = families != null ? families.hashCode() : 0;
    result = 31 * result + (size != null ? size.hashCode() : 0);
    result = 31 * result + (weight != null ? weight.hashCode() : 0);
    result = 31 * result + (style != null ? style.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "Font{" +
           "family=" + families +
           ", size=" + size +
           ", weight='" + weight + '\'' +
           ", style='" + style + '\'' +
           '}';
  }

  /**
   * Exact, case-sensitive match: "bold" gives true, while "Bold" or null gives false.
   * createFontFromList stores exactly "bold" for a true flag.
   */
  public boolean isBold() {
    return weight != null && weight.equals("bold");
  }

  /**
   * Same rule as isBold, applied to the style value "italic".
   */
  public boolean isItalic() {
    return style != null && style.equals("italic");
  }

}
