package unnamed;

/**
 * Header that adds three ints after the base header's bytes, at offsets 16, 20 and 24.
 */
final class ChunkHeader
  extends BaseHeader
{
  private final int first;
  private final int second;
  private final int third;
  
  private ChunkHeader(Builder paramBuilder)
  {
    super(paramBuilder);
    this.first = paramBuilder.first;
    this.second = paramBuilder.second;
    this.third = paramBuilder.third;
  }
  
  protected int getThird()
  {
    return this.third;
  }
  
  protected int getFirst()
  {
    return this.first;
  }
  
  protected int getSecond()
  {
    return this.second;
  }
  
  @Override
  protected byte[] toBytes()
  {
    // The base array must extend past offset 24 by one int width. Bytes from offset 16 onward are
    // overwritten here.
    byte[] arrayOfByte = super.toBytes();
    ByteUtils.writeInt(this.first, arrayOfByte, 16);
    ByteUtils.writeInt(this.second, arrayOfByte, 20);
    ByteUtils.writeInt(this.third, arrayOfByte, 24);
    return arrayOfByte;
  }
  
  /**
   * Unset fields stay 0, so toBytes writes zeros for them. super(0) passes 0 to the base builder.
   */
  protected static class Builder
    extends BaseHeader.Builder
  {
    private int first = 0;
    private int second = 0;
    private int third = 0;
    
    protected Builder()
    {
      super(0);
    }
    
    /**
     * The return type is BaseHeader, so callers needing the getters must cast.
     */
    protected BaseHeader build()
    {
      return new ChunkHeader(this);
    }
    
    @Override
    protected Builder self()
    {
      return this;
    }
    
    protected Builder setSecond(int paramInt)
    {
      this.second = paramInt;
      return this;
    }
    
    protected Builder setThird(int paramInt)
    {
      this.third = paramInt;
      return this;
    }
    
    protected Builder setFirst(int paramInt)
    {
      this.first = paramInt;
      return this;
    }
  }
}
