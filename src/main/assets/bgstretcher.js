/* bgstretcher.js placeholder: the original script is not in the repository. */
